/*
 * Sender whose send does nothing. When it handles a notification, NotificationService still
 * records a sent date, though nothing is delivered externally.
 */
package org.seldania.services.notification.desktop;

import org.seldania.model.notification.Notification;
import org.seldania.services.UserService;
import org.seldania.services.notification.NotificationSender;
import org.springframework.stereotype.Service;

@Service
public class NotificationDesktopSender extends NotificationSender {

	public NotificationDesktopSender(UserService userService) {
		super(userService);
	}

	@Override
	public void send(final Notification notification) {
		// Nothing is delivered for desktop notifications.
	}

}
