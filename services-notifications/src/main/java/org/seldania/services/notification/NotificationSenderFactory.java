package org.seldania.services.notification;

import org.seldania.model.notification.Notification.NotificationSystem;
import org.seldania.services.notification.desktop.NotificationDesktopSender;
import org.seldania.services.notification.email.NotificationEmailSender;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Gives the sender bean of each notification system. PUSH has no sender here.
 */
@Service
public class NotificationSenderFactory {

	@Autowired
	private NotificationEmailSender notificationEmailSender;

	@Autowired
	private NotificationDesktopSender notificationDesktopSender;

	/**
	 * Throws IllegalArgumentException for a notification system that has no sender.
	 */
	public NotificationSender getSender(final NotificationSystem notificationSystem) {
		switch (notificationSystem) {
		case EMAIL:
			return this.notificationEmailSender;
		case DESKTOP:
			return this.notificationDesktopSender;
		default:
			throw new IllegalArgumentException("No sender for notification system " + notificationSystem.name());
		}
	}

}
