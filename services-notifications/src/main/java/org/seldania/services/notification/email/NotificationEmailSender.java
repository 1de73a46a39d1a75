/*
 * Delivers a stored notification by email. The recipient address is looked up from the
 * notification's user, the title becomes the subject, and the text is rendered through a template
 * in the locale of the notification's language, with EmailService doing the sending. Because
 * sendNotificationEmail is public, callers can also send this template email without a
 * Notification entity.
 */
package org.seldania.services.notification.email;

import java.util.Locale;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.User;
import org.seldania.model.notification.EmailNotificationRecipient;
import org.seldania.model.notification.Notification;
import org.seldania.services.UserService;
import org.seldania.services.notification.NotificationSender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.thymeleaf.context.Context;

@Service
public class NotificationEmailSender extends NotificationSender {

	public final static Logger logger = LoggerFactory.getLogger(NotificationEmailSender.class);

	private final EmailService emailService;

	/**
	 * The UserService goes only to the superclass constructor, and this class keeps just the
	 * EmailService.
	 */
	public NotificationEmailSender(final EmailService emailService, final UserService userService) {
		super(userService);
		this.emailService = emailService;
	}

	@Override
	public void send(final Notification notification) {

		// The address is null when the resolved user is not an EmailNotificationRecipient. It is
		// passed on unchanged.
		String to = this.getEmail(notification);
		String subject = notification.getTitle();
		String text = notification.getText();
		Language language = notification.getLanguage();

		this.sendNotificationEmail(to, subject, text, language);
	}

	/**
	 * language must be non-null because its locale is read. The text reaches the
	 * "email-notification" template as the variable notificationText.
	 */
	public void sendNotificationEmail(final String to, final String subject, final String text, final Language language) {
		Locale locale = language.getLocale();
		String templateName = "email-notification";

		// A fresh Context is built on each call, so no template variables carry over from an
		// earlier email.
		Context context = new Context();
		context.setVariable("notificationText", text);

		this.emailService.sendEmail(to, null, subject, templateName, context, locale);
	}

	private String getEmail(final Notification notification) {
		String email = null;
		// A null user also fails the instanceof test, so in that case the address stays null as
		// well.
		User user = this.getNotificationUser(notification);
		if (user instanceof EmailNotificationRecipient) {
			email = ((EmailNotificationRecipient) user).getEmail();
		}
		return email;
	}

}
