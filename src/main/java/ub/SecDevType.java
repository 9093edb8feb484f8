package ub;

/**
 * Kinds of second-factor (security) device.
 */
public enum SecDevType {
    NONE,
    SMS,
    MOBILE_AUTH_APP,
    SECURITY_CARD,
    HARDWARE_TOKEN
}
