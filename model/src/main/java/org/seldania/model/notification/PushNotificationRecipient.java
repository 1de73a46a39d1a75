package org.seldania.model.notification;

/**
 * A user who can receive push notifications, when he allows them.
 */
public interface PushNotificationRecipient {

	boolean isAllowPushNotifications();
}
