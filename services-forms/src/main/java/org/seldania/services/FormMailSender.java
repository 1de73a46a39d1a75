/*
 * Sends plain mail messages over SMTP, using the server, port and credentials injected from the
 * forms.mail.smtp properties. Each message gets its own freshly configured sender with
 * authentication and STARTTLS turned on, and the varargs form sends its messages one at a time, in
 * order.
 */
package org.seldania.services;

import java.util.Properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.MailException;
import org.springframework.mail.MailSender;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.stereotype.Service;

@Service
public class FormMailSender implements MailSender {

	
	@Value("${forms.mail.smtp.server}")
	private String SMTP_SERVER;
	
	@Value("${forms.mail.smtp.port}")
	private int SMTP_PORT;
	
	@Value("${forms.mail.smtp.username}")
	private String SMTP_USERNAME;
	
	@Value("${forms.mail.smtp.password}")
	private String SMTP_PASSWORD;
	
	@Override
	public void send(SimpleMailMessage... simpleMessages) throws MailException {
		// If one message fails, the exception propagates and the messages after it in the array
		// are never sent.
		for (SimpleMailMessage message : simpleMessages) {
			this.send(message);
		}
	}

	@Override
	public void send(SimpleMailMessage simpleMessage) throws MailException {
		// Because a new sender is built on every call, no settings or connections carry over from
		// one send to the next.
		JavaMailSenderImpl mailSenderImpl = new JavaMailSenderImpl();
		mailSenderImpl.setHost(SMTP_SERVER);
		mailSenderImpl.setPort(SMTP_PORT);
		mailSenderImpl.setUsername(SMTP_USERNAME);
		mailSenderImpl.setPassword(SMTP_PASSWORD);
		
		Properties mailProperties = new Properties();
		mailProperties.setProperty("mail.transport.protocol", "smtp");
		mailProperties.setProperty("mail.smtp.auth", "true");
		mailProperties.setProperty("mail.smtp.starttls.enable", "true");
		mailSenderImpl.setJavaMailProperties(mailProperties);
		
		mailSenderImpl.send(simpleMessage);
	}
	
}
