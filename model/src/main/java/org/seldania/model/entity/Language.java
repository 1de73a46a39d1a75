/*
 * Stores a language as language code, country code and display name, and derives a
 * java.util.Locale from the two codes.
 */
package org.seldania.model.entity;

import java.util.Locale;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * A language of the application, as a language code ("ca") and a country code ("ES").
 */
@Entity
public class Language extends Model {

	private static final long serialVersionUID = 1L;

	private String languageCode;

	private String countryCode;

	private String name;

	public String getLanguageCode() {
		return this.languageCode;
	}

	public void setLanguageCode(final String languageCode) {
		this.languageCode = languageCode;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setCountryCode(final String countryCode) {
		this.countryCode = countryCode;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Transient so it is never persisted as a property. A null country code becomes an empty one,
	 * so "ca" alone gives the locale tag "ca", while "ca" with "ES" gives "ca-ES". The language
	 * code itself must not be null.
	 */
	@Transient
	public Locale getLocale() {
		return new Locale(this.languageCode, this.countryCode == null ? "" : this.countryCode);
	}
}
