package org.seldania.services.notification.email;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;
import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.Context;
import org.thymeleaf.templatemode.TemplateMode;
import org.thymeleaf.templateresolver.ClassLoaderTemplateResolver;

/**
 * Mails Thymeleaf templates, found on the classpath as templates/NAME.html. It holds its own mail sender, set from
 * the "seldania.notifications.mail.*" properties, so it does not depend on a MailSender bean of the application.
 */
@Service
public class EmailService {

	private final JavaMailSenderImpl mailSender = new JavaMailSenderImpl();

	private final TemplateEngine templateEngine = new TemplateEngine();

	private final String from;

	public EmailService(@Value("${seldania.notifications.mail.host:localhost}") final String host,
			@Value("${seldania.notifications.mail.port:25}") final int port,
			@Value("${seldania.notifications.mail.username:}") final String username,
			@Value("${seldania.notifications.mail.password:}") final String password,
			@Value("${seldania.notifications.mail.from:notifications@localhost}") final String from) {
		this.mailSender.setHost(host);
		this.mailSender.setPort(port);
		// An empty username means no authentication.
		this.mailSender.setUsername(username);
		this.mailSender.setPassword(password);
		this.from = from;

		final ClassLoaderTemplateResolver templateResolver = new ClassLoaderTemplateResolver();
		templateResolver.setPrefix("templates/");
		templateResolver.setSuffix(".html");
		templateResolver.setTemplateMode(TemplateMode.HTML);
		templateResolver.setCharacterEncoding("UTF-8");
		this.templateEngine.setTemplateResolver(templateResolver);
	}

	/**
	 * Renders the template with the context in the locale and mails it as HTML. cc may be null.
	 */
	public void sendEmail(final String to, final String cc, final String subject, final String templateName, final Context context,
			final Locale locale) {
		context.setLocale(locale);
		final String body = this.templateEngine.process(templateName, context);
		this.mailSender.send(mimeMessage -> {
			final MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, "UTF-8");
			helper.setFrom(this.from);
			helper.setTo(to);
			if (cc != null) {
				helper.setCc(cc);
			}
			helper.setSubject(subject);
			helper.setText(body, true);
		});
	}

}
