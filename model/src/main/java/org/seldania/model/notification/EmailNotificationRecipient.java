package org.seldania.model.notification;

/**
 * A user who can receive notifications by mail, when he allows them.
 */
public interface EmailNotificationRecipient {

	boolean isAllowMailNotifications();

	String getEmail();
}
