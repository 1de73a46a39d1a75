/*
 * Holds a user's e-mail address and two opt-in flags, which it exposes through the e-mail and push
 * notification recipient interfaces.
 */
package org.seldania.model.entity;

import javax.persistence.Entity;

import org.seldania.model.notification.EmailNotificationRecipient;
import org.seldania.model.notification.PushNotificationRecipient;

/**
 * A user of the application itself, who receives notifications by mail and push when he allows them.
 */
@Entity
public class AppUser extends User implements EmailNotificationRecipient, PushNotificationRecipient {

	private static final long serialVersionUID = 1L;

	private String email;

	/**
	 * Primitive flag, so it defaults to false: a new user gets no mail notifications until it is
	 * set.
	 */
	private boolean allowMailNotifications;

	/**
	 * Also false by default, so push notifications need an explicit opt-in.
	 */
	private boolean allowPushNotifications;

	@Override
	public String getEmail() {
		return this.email;
	}

	public void setEmail(final String email) {
		this.email = email;
	}

	@Override
	public boolean isAllowMailNotifications() {
		return this.allowMailNotifications;
	}

	public void setAllowMailNotifications(final boolean allowMailNotifications) {
		this.allowMailNotifications = allowMailNotifications;
	}

	@Override
	public boolean isAllowPushNotifications() {
		return this.allowPushNotifications;
	}

	public void setAllowPushNotifications(final boolean allowPushNotifications) {
		this.allowPushNotifications = allowPushNotifications;
	}
}
