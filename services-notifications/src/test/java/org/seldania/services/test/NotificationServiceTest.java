/*
 * Runs NotificationService against a GreenMail SMTP server on port 3025, where the mail.port
 * property points EmailService. init persists en-GB first so it gets id 1, the default language
 * set by settings.defaultLanguageId, then four users that differ in language, address and mail
 * permission. The tests save single notifications, send localized ones and send a bulk one, then
 * check stored dates, error messages and received mails. The class is listed in its own context
 * configuration so that its @ComponentScan of the notification package takes effect.
 */
package org.seldania.services.test;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.seldania.model.entity.AppUser;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.notification.Notification;
import org.seldania.model.notification.Notification.NotificationSystem;
import org.seldania.model.repository.AppUserRepository;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.config.ServicesConfig;
import org.seldania.services.notification.BulkNotification;
import org.seldania.services.notification.NotificationService;
import org.seldania.services.notification.NotificationService.SendBulkNotificationStats;
import org.seldania.test.SeldaniaRepositoryTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.test.context.ContextConfiguration;

/**
 * AppUserService (services-users) is the UserService, registered by ServicesConfig's scan of impl.
 */
@SpringBootTest(properties = { "seldania.notifications.mail.port=3025", "settings.defaultLanguageId=1" })
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesConfig.class, NotificationServiceTest.class })
@ComponentScan(basePackageClasses = NotificationService.class)
public class NotificationServiceTest extends SeldaniaRepositoryTest {

	// As a static extension it starts the SMTP server before each test and stops it after, so each
	// test sees only its own mails.
	@RegisterExtension
	static final GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

	@Autowired
	private NotificationService notificationService;
	@Autowired
	private LanguageRepository languageRepository;
	@Autowired
	private AppUserRepository appUserRepository;

	// Keyed by language tag; a user's language picks the entry, and users with no language are
	// expected to get the en-GB one.
	private final LocalizedString title = new LocalizedString(Map.of("ca-ES", "Hola", "en-GB", "Hello"));
	private final LocalizedString text = new LocalizedString(Map.of("ca-ES", "Bon dia", "en-GB", "Good morning"));
	private Language en;
	private AppUser ann, bob, cid;

	// A non-static @BeforeAll needs one test instance per class, so these rows are persisted once
	// and shared by every test.
	@Override
	@BeforeAll
	protected void init() {
		this.en = this.language("en", "GB"); // id 1, the default language
		this.ann = this.user("ann", this.language("ca", "ES"), "ann@seldania.org", true);
		// bob has no language and should get the default; cid refuses mail; dan, below, has no
		// address.
		this.bob = this.user("bob", null, "bob@seldania.org", true);
		this.cid = this.user("cid", null, "cid@seldania.org", false);
		this.user("dan", null, null, true);
	}

	private Language language(final String languageCode, final String countryCode) {
		final Language language = new Language();
		language.setLanguageCode(languageCode);
		language.setCountryCode(countryCode);
		return this.languageRepository.persist(language);
	}

	private AppUser user(final String username, final Language language, final String email, final boolean allowMail) {
		final AppUser user = new AppUser();
		user.setUsername(username);
		user.setLanguage(language);
		user.setEmail(email);
		user.setAllowMailNotifications(allowMail);
		user.setAllowPushNotifications(true);
		return this.appUserRepository.persist(user);
	}

	// Saving this sends it to the stored username, ann, at ann's address.
	private Notification notification(final String title, final NotificationSystem system) {
		final Notification notification = new Notification();
		notification.setTitle(title);
		notification.setText("Text of " + title);
		notification.setLanguage(this.en);
		notification.setUsername("ann");
		notification.setNotificationSystem(system);
		return notification;
	}

	private List<String> subjects() throws Exception {
		final List<String> subjects = new ArrayList<>();
		for (final MimeMessage each : greenMail.getReceivedMessages()) {
			subjects.add(each.getSubject());
		}
		return subjects;
	}

	@Test
	public void saveAndRead() throws Exception {
		final Notification saved = this.notificationService.save(this.notification("Mail", NotificationSystem.EMAIL));
		final Notification stored = this.notificationService.findById(saved.getId());
		Assertions.assertNotNull(stored.getCreationDate());
		Assertions.assertNotNull(stored.getSentDate());
		// save with EMAIL mails at once and stamps sentDate; the text is expected inside a
		// paragraph of the template.
		final MimeMessage mail = greenMail.getReceivedMessages()[0];
		Assertions.assertEquals("ann@seldania.org", mail.getAllRecipients()[0].toString());
		Assertions.assertTrue(GreenMailUtil.getBody(mail).contains("<p>Text of Mail</p>"));

		final Notification desktop = this.notificationService.save(this.notification("Desktop", NotificationSystem.DESKTOP));
		Assertions.assertNotNull(this.notificationService.findById(desktop.getId()).getSentDate());
		// A notification that already has a sentDate is stored but not mailed, and DESKTOP sends
		// no mail, so only Mail arrives.
		final Notification sent = this.notification("Sent", NotificationSystem.EMAIL);
		sent.setSentDate(LocalDateTime.now());
		Assertions.assertNotNull(this.notificationService.findById(this.notificationService.save(sent).getId()));
		Assertions.assertEquals(List.of("Mail"), this.subjects());

		// readNotification stamps readDate, which the reread copy shows.
		this.notificationService.readNotification(stored);
		Assertions.assertNotNull(this.notificationService.findById(stored.getId()).getReadDate());
	}

	@Test
	public void sendNotification() throws Exception {
		this.notificationService.sendNotification(this.title, this.text, this.ann, NotificationSystem.EMAIL);
		this.notificationService.sendNotification(this.title, this.text, this.bob, NotificationSystem.EMAIL);
		this.notificationService.sendNotification(this.title, this.text, this.cid, NotificationSystem.EMAIL);
		// ann gets the ca-ES strings, bob the en-GB default, and cid nothing, since cid refuses
		// mail.
		Assertions.assertEquals(List.of("Hola", "Hello"), this.subjects());
		Assertions.assertTrue(GreenMailUtil.getBody(greenMail.getReceivedMessages()[0]).contains("Bon dia"));
		// A refused recipient leaves no stored notification.
		Assertions.assertTrue(this.notificationService.findAll().stream().noneMatch(each -> "cid".equals(each.getUsername())));

		// PUSH has no sender; then a mail server that is down.
		this.notificationService.sendNotification(this.title, this.text, this.ann, NotificationSystem.PUSH);
		// With the server stopped, the next EMAIL send fails inside the mail sender.
		greenMail.stop();
		this.notificationService.sendNotification(this.title, this.text, this.ann, NotificationSystem.EMAIL);
		// Sorting by id puts the two sends above last, PUSH then the failed EMAIL; both are stored
		// even though they failed.
		final List<Notification> all = this.notificationService.findAll().stream()
				.sorted(Comparator.comparing(Notification::getId)).collect(Collectors.toList());
		final Notification push = all.get(all.size() - 2), failed = all.get(all.size() - 1);
		Assertions.assertTrue(push.getErrorMessage().contains("PUSH"));
		// Exactly 255 means the stored error message is cut to that length.
		Assertions.assertEquals(255, failed.getErrorMessage().length());
		// A failed send leaves sentDate null.
		Assertions.assertNull(push.getSentDate());
		Assertions.assertNull(failed.getSentDate());
	}

	@Test
	public void sendBulkNotification() throws Exception {
		final BulkNotification bulkNotification = new BulkNotification();
		bulkNotification.setTitle(this.title);
		bulkNotification.setText(this.text);
		bulkNotification.setRecipients("ALL");
		bulkNotification.setNotificationSystem(NotificationSystem.EMAIL);
		final SendBulkNotificationStats stats = this.notificationService.sendBulkNotification(bulkNotification);
		// ann and bob are mailed, dan has no address, cid allows no mail
		Assertions.assertEquals(List.of(2, 1, 3), List.of(stats.getSuccessCount(), stats.getErrorCount(), stats.getTotalCount()));
		// GreenMail holds only the two successful mails.
		Assertions.assertEquals(2, greenMail.getReceivedMessages().length);
	}
}
