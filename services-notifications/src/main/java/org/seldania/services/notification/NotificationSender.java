/*
 * Base type for channel-specific delivery: subclasses implement send, and getNotificationUser
 * gives them the recipient User, loading it by username through UserService when the notification
 * does not already carry one.
 */
package org.seldania.services.notification;

import org.seldania.model.entity.User;
import org.seldania.model.notification.Notification;
import org.seldania.services.UserService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NotificationSender {

	public final static Logger logger = LoggerFactory.getLogger(NotificationSender.class);

	private final UserService userService;

	public NotificationSender(final UserService userService) {
		this.userService = userService;
	}

	protected abstract void send(final Notification notification);

	protected User getNotificationUser(Notification notification) {
		User user = notification.getUser();
		if (user == null) {
			logger.debug("No user found in Notification object. Retrieving user from service: {}", notification.getUsername());
			// The loaded user is stored back on the notification, so later calls on the same
			// object skip the lookup.
			user = userService.getUser(notification.getUsername());
			notification.setUser(user);
		}
		return user;
	}

}
