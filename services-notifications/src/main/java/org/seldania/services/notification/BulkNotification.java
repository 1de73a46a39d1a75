package org.seldania.services.notification;

import org.seldania.model.entity.LocalizedString;
import org.seldania.model.notification.Notification.NotificationSystem;

/**
 * A notification to send to a group of users: its title and text in each language, the name of a Recipient
 * constant and the notification system.
 */
public class BulkNotification {

	public enum Recipient {
		ALL
	}

	private LocalizedString title;

	private LocalizedString text;

	private String recipients;

	private NotificationSystem notificationSystem;

	public LocalizedString getTitle() {
		return this.title;
	}

	public void setTitle(final LocalizedString title) {
		this.title = title;
	}

	public LocalizedString getText() {
		return this.text;
	}

	public void setText(final LocalizedString text) {
		this.text = text;
	}

	public String getRecipients() {
		return this.recipients;
	}

	public void setRecipients(final String recipients) {
		this.recipients = recipients;
	}

	public NotificationSystem getNotificationSystem() {
		return this.notificationSystem;
	}

	public void setNotificationSystem(final NotificationSystem notificationSystem) {
		this.notificationSystem = notificationSystem;
	}

}
