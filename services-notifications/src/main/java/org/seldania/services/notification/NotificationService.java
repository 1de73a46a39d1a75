/*
 * Stores Notification entities and delivers them through the sender that the factory returns for
 * each notification system. Each send resolves the recipient's language, falling back to the
 * default, and picks the localized title and text. It checks the recipient's opt-in for that
 * system, saves a new Notification, delivers it, then saves it again with either a sent date or an
 * error message. Bulk sends share two AtomicInteger counters across recipients and return them as
 * SendBulkNotificationStats.
 */
package org.seldania.services.notification;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.User;
import org.seldania.model.notification.EmailNotificationRecipient;
import org.seldania.model.notification.Notification;
import org.seldania.model.notification.Notification.NotificationSystem;
import org.seldania.model.notification.PushNotificationRecipient;
import org.seldania.services.UserService;
import org.seldania.services.impl.ModelService;
import org.seldania.services.notification.BulkNotification.Recipient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificationService extends ModelService<Notification> {

	private final static Logger logger = LoggerFactory.getLogger(NotificationService.class);

	@Autowired
	private NotificationSenderFactory notificationSenderFactory;

	@Autowired
	private UserService userService;

	@Override
	public Notification save(final Notification item) {
		if (item.getCreationDate() == null) {
			item.setCreationDate(LocalDateTime.now());
		}
		Notification saved = super.save(item);
		// Notifications not yet sent are delivered right after being stored.
		if (saved.getSentDate() == null) {
			this.sendNotification(saved, null, null);
		}
		return saved;
	}

	/**
	 * Resolves the recipient group name to users, then sends to each of them with the bulk
	 * notification's title, text and system.
	 */
	public SendBulkNotificationStats sendBulkNotification(final BulkNotification bulkNotification) {
		List<? extends User> recipients = this.getRecipientsList(bulkNotification.getRecipients());
		return this.sendBulkNotification(bulkNotification.getTitle(), bulkNotification.getText(), recipients, bulkNotification.getNotificationSystem());
	}

	@SuppressWarnings("incomplete-switch")
	protected List<? extends User> getRecipientsList(final String recipientsName) {
		// Recipient.valueOf throws IllegalArgumentException for a name that is not a constant of
		// the enum; a constant other than ALL reaches the RuntimeException below.
		Recipient recipients = Recipient.valueOf(recipientsName);
		switch (recipients) {
		case ALL:
			return this.userService.getAllUsers();
		}
		throw new RuntimeException("Unknown Recipient: " + recipients.name());
	}

	public SendBulkNotificationStats sendBulkNotification(final LocalizedString localizedTitle, final LocalizedString localizedText, final List<? extends User> recipients, final NotificationSystem system) {
		// The private sendNotification increments counter on success and errors on a failed
		// delivery. Recipients refused by checkPermissions count in neither, so the total can be
		// below recipients.size(): 10 users, 2 opted out and 1 send throwing give 7 successes and
		// 1 error.
		AtomicInteger counter = new AtomicInteger(0);
		AtomicInteger errors = new AtomicInteger(0);
		recipients.forEach(eachRecipient -> {
			this.sendNotification(localizedTitle, localizedText, eachRecipient, system, counter, errors);
		});
		return new SendBulkNotificationStats(counter.get(), errors.get());
	}

	public void sendNotification(final LocalizedString localizedTitle, final LocalizedString localizedText, final User recipient, final NotificationSystem system) {
		// Null counters make the private sender skip counting.
		this.sendNotification(localizedTitle, localizedText, recipient, system, null, null);
	}

	public void sendNotification(final LocalizedString localizedTitle, final LocalizedString localizedText, final User recipient, final NotificationSystem system, final AtomicInteger counter, final AtomicInteger errors) {

		// The same language selects both strings and is stored on the notification.
		Language language = this.getRecipientLanguage(recipient);
		final String title = localizedTitle.get(language);
		final String text = localizedText.get(language);

		// A recipient without permission gets no Notification record at all.
		if (this.checkPermissions(recipient, system)) {
			Notification notification = this.saveNotification(title, text, language, recipient, system);
			this.sendNotification(notification, counter, errors);
		}
	}

	private Language getRecipientLanguage(final User recipient) {
		return Optional.ofNullable(recipient.getLanguage()).orElse(this.getDefaultLanguage());
	}

	private Language getDefaultLanguage() {
		return this.languageService.getDefaultLanguage();
	}

	/**
	 * Email and push require the user to implement the matching recipient interface and to have
	 * opted in; desktop is always allowed; any other system is refused with a warning.
	 */
	private boolean checkPermissions(final User user, final NotificationSystem system) {
		boolean allowed = false;
		switch (system) {
		case EMAIL:
			if (user instanceof EmailNotificationRecipient) {
				EmailNotificationRecipient recipient = (EmailNotificationRecipient) user;
				if (!recipient.isAllowMailNotifications()) {
					logger.debug("User {} does not allow email notifications", user.getUsername());
				}
				allowed = recipient.isAllowMailNotifications();
			} else {
				logger.debug("User {} is not a valid email recipient", user.getUsername());
			}
			break;
		case PUSH:
			if (user instanceof PushNotificationRecipient) {
				PushNotificationRecipient recipient = (PushNotificationRecipient) user;
				if (!recipient.isAllowPushNotifications()) {
					logger.debug("User {} does not allow push notifications", user.getUsername());
				}
				allowed = recipient.isAllowPushNotifications();
			} else {
				logger.debug("User {} is not a valid push notification recipient", user.getUsername());
			}
			break;
		case DESKTOP:
			allowed = true;
			break;
		default:
			logger.warn("Unknown notification system: {}", system.name());
			allowed = false;
		}
		return allowed;
	}

	/**
	 * Saves through super.save so that the new, unsent notification is not delivered automatically
	 * by this class's save; the caller sends it right afterwards.
	 */
	private Notification saveNotification(final String title, final String text, final Language language, final User recipient, final NotificationSystem system) {
		Notification notification = new Notification();
		notification.setTitle(title);
		notification.setText(text);
		notification.setLanguage(language);
		notification.setUsername(recipient.getUsername());
		notification.setNotificationSystem(system);
		notification.setCreationDate(LocalDateTime.now());
		return super.save(notification);
	}

	private void sendNotification(final Notification notification, final AtomicInteger counter, final AtomicInteger errors) {
		try {
			// Any exception from looking up or running the sender is caught, so one failing
			// recipient does not stop a bulk send.
			NotificationSender notificationSender = this.notificationSenderFactory.getSender(notification.getNotificationSystem());
			notificationSender.send(notification);
			// Clears an earlier error so that a successful resend leaves only the sent date.
			notification.setSentDate(LocalDateTime.now());
			notification.setErrorMessage(null);
			super.save(notification);
			logger.debug("Notification sent");
			Optional.ofNullable(counter).ifPresent(o -> o.addAndGet(1));
		} catch (Exception e) {
			logger.warn("Error sending notification. Saving error message in Notification entity.", e);
			// StringUtils.left keeps at most 255 characters and returns null for a null message.
			notification.setErrorMessage(StringUtils.left(e.getMessage(), 255));
			super.save(notification);
			Optional.ofNullable(errors).ifPresent(o -> o.addAndGet(1));
		}
	}

	/**
	 * Persists through super.save, so marking an unsent notification as read does not trigger
	 * delivery.
	 */
	public void readNotification(final Notification notification) {
		notification.setReadDate(LocalDateTime.now());
		super.save(notification);
	}

	public static class SendBulkNotificationStats {
		private final int successCount;
		private final int errorCount;

		public SendBulkNotificationStats(final int successCount, final int errorCount) {
			this.successCount = successCount;
			this.errorCount = errorCount;
		}

		public int getSuccessCount() {
			return this.successCount;
		}

		public int getErrorCount() {
			return this.errorCount;
		}

		/**
		 * Counts only recipients whose delivery was attempted.
		 */
		public int getTotalCount() {
			return this.successCount + this.errorCount;
		}
	}

}
