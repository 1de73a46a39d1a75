/*
 * Saves two languages once for the whole class, then checks several lookups. Languages are looked
 * up by id, by code pair and by combined tag. The session picks its language from a locale and
 * falls back to the default. Localized strings resolve for the session, for a given language or
 * for a locale, and the system properties table is read and extended. There is no test
 * transaction, so the saved languages stay for every test. The session is reset after each test so
 * that one test's locale choice does not carry into the next.
 */
package org.seldania.services.impl;

import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.LanguageServices;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.session.SessionContext;
import org.seldania.test.SeldaniaRepositoryTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.TestPropertySource;

/**
 * Languages, the session's language and localized values, with language 1 (es-ES) as the settings' default.
 */
@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
@TestPropertySource(properties = "settings.defaultLanguageId=1")
public class LocalizationTest extends SeldaniaRepositoryTest {

	@Autowired
	private CrudServices crudServices;

	@Autowired
	private LanguageServices languageServices;

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private LocalizedStringService localizedStringService;

	@Autowired
	private LocalizedObjectService localizedObjectService;

	@Autowired
	private SystemInfoService systemInfoService;

	private Language spanish;

	private Language english;

	@BeforeAll
	@Override
	protected void init() {
		// Spanish is saved first so that it gets id 1, the id the property source names as the
		// default. The assert below stops the run if ids start anywhere else.
		this.spanish = this.crudServices.save(language("es", "ES"));
		this.english = this.crudServices.save(language("en", "GB"));
		Assertions.assertEquals(1L, this.spanish.getId());
		// Starts the tests from the same fresh session state that the after-each hook restores
		// between them.
		this.sessionContext.reset();
	}

	@AfterEach
	public void resetSession() {
		this.sessionContext.reset();
	}

	@Test
	public void testLanguageServices() {
		// Only the two languages saved in init are expected to exist in the data set.
		Assertions.assertEquals(2, this.languageServices.getAll().size());
		Assertions.assertEquals("en", this.languageServices.get(this.english.getId()).getLanguageCode());
		Assertions.assertEquals(this.english.getId(), this.languageServices.get("en", "GB").getId());
		// The hyphenated tag finds the same row as the separate language and country codes.
		Assertions.assertEquals(this.english.getId(), this.languageServices.get("en-GB").getId());
		// An unknown code pair gives null here; there is no fallback to the default.
		Assertions.assertNull(this.languageServices.get("fr", "FR"));
		Assertions.assertEquals(this.spanish.getId(), this.languageServices.getDefaultLanguage().getId());
	}

	@Test
	public void testSessionLanguage() {
		this.sessionContext.reset();
		Assertions.assertEquals(this.spanish.getId(), this.sessionContext.getCurrentLanguage().getId());
		Assertions.assertEquals(new Locale("es", "ES"), this.sessionContext.getCurrentLocale());

		this.sessionContext.setCurrentLocale(new Locale("en", "GB"));
		Assertions.assertEquals(this.english.getId(), this.sessionContext.getCurrentLanguage().getId());
		Assertions.assertEquals(new Locale("en", "GB"), this.sessionContext.getCurrentLocale());

		// A locale with no stored language falls back to the default, Spanish. The current locale
		// also switches back to es-ES instead of keeping fr-FR.
		this.sessionContext.setCurrentLocale(new Locale("fr", "FR"));
		Assertions.assertEquals(this.spanish.getId(), this.sessionContext.getCurrentLanguage().getId());
		Assertions.assertEquals(new Locale("es", "ES"), this.sessionContext.getCurrentLocale());
	}

	@Test
	public void testLocalizedValues() {
		final LocalizedString text = new LocalizedString();
		text.set("es-ES", "hola");
		text.set("en-GB", "hello");
		// No session language is set after the reset, so the value resolves to the default
		// language's es-ES entry.
		Assertions.assertEquals("hola", this.localizedStringService.getValue(text));
		Assertions.assertEquals("hello", this.localizedObjectService.getValue(text, this.english));
		Assertions.assertEquals("hello", this.localizedObjectService.getValue(text, new Locale("en", "GB")));
		// Unlike the session lookup, a locale with no entry gives null here, with no fallback to
		// the default.
		Assertions.assertNull(this.localizedObjectService.getValue(text, new Locale("fr", "FR")));
		this.sessionContext.setCurrentLanguage(this.english);
		Assertions.assertEquals("hello", this.localizedStringService.getValue(text));
	}

	@Test
	public void testSystemInfo() {
		// Properties from the test property source are listed under their own group and compared
		// as strings, so the id 1 reads as "1".
		Assertions.assertEquals("1", this.systemInfoService.getSystemPropertiesTable().get("Inlined Test Properties", "settings.defaultLanguageId"));
		Assertions.assertEquals(System.getProperty("java.version"), this.systemInfoService.getSystemPropertiesTable().get("systemProperties", "java.version"));
		// A property added under the other group shows up in the next table that
		// getSystemPropertiesTable builds.
		this.systemInfoService.addSystemProperty(SystemInfoService.OTHER_GROUP, "key", "value");
		Assertions.assertEquals("value", this.systemInfoService.getSystemPropertiesTable().get(SystemInfoService.OTHER_GROUP, "key"));
	}

	// Builds an unsaved language with only its two codes set; the caller saves it.
	private static Language language(final String languageCode, final String countryCode) {
		final Language language = new Language();
		language.setLanguageCode(languageCode);
		language.setCountryCode(countryCode);
		return language;
	}
}
