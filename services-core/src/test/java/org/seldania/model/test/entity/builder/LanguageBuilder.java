/*
 * Test builder that persists a Language from a language code and a country code set fluently.
 * buildOne can be called repeatedly, and it persists a new entity each time.
 */
package org.seldania.model.test.entity.builder;

import javax.persistence.EntityManager;

import org.seldania.model.entity.Language;

public class LanguageBuilder {

	private final EntityManager entityManager;

	private String languageCode;

	private String countryCode;

	public LanguageBuilder(final EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public LanguageBuilder setLanguageCode(final String languageCode) {
		this.languageCode = languageCode;
		return this;
	}

	public LanguageBuilder setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
		return this;
	}

	public Language buildOne() {
		final Language language = new Language();
		language.setLanguageCode(this.languageCode);
		language.setCountryCode(this.countryCode);
		// Joins the codes with a hyphen, so "ca" and "ES" give "ca-ES"; an unset code shows as
		// "null".
		language.setName(this.languageCode + "-" + this.countryCode);
		this.entityManager.persist(language);
		return language;
	}
}
