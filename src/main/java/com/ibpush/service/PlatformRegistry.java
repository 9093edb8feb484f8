package com.ibpush.service;

/**
 * The push-notification service of the platform (AppPlatform.getPushService).
 */
public interface PlatformRegistry {
}
