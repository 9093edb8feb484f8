/*
 * Declares an empty abstract class with no fields or methods.
 */
package zenralio.activity.ccpcloud;

public abstract class CcpCloudMarkerY {
}
