package org.seldania.services.impl;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import javax.persistence.NoResultException;

import org.seldania.model.entity.Language;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.services.LanguageServices;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Languages from the language repository. A language that is not stored is null.
 */
@Service
public class LanguageServicesImpl implements LanguageServices {

	@Autowired
	private LanguageRepository languageRepository;

	@Autowired
	private SettingsService settingsService;

	@Override
	public Set<Language> getAll() {
		return new LinkedHashSet<>(this.languageRepository.findAll());
	}

	@Override
	public Language get(final Long id) {
		return this.languageRepository.findById(id);
	}

	@Override
	public Language get(final String language, final String country) {
		try {
			return this.languageRepository.findByLanguageCodeAndCountryCode(language, country);
		} catch (final NoResultException e) {
			return null;
		}
	}

	/**
	 * The code is a language tag such as "ca-ES" or "ca_ES".
	 */
	@Override
	public Language get(final String code) {
		final Locale locale = Locale.forLanguageTag(code.replace('_', '-'));
		return this.get(locale.getLanguage(), locale.getCountry());
	}

	/**
	 * The language of the settings' default language id, or null when none is set.
	 */
	@Override
	public Language getDefaultLanguage() {
		final Long defaultLanguageId = this.settingsService.getDefaultLanguageId();
		return defaultLanguageId == null ? null : this.get(defaultLanguageId);
	}

}
