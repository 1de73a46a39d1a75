/*
 * Resolves keys through a ResourceBundleMessageSource configured once in the constructor. The one-
 * and two-argument getMessage overloads pass null arguments and the session's current locale down
 * to the three-argument form. Because sessionContext is field-injected, those overloads and
 * getLocale work only on an instance Spring manages, not on one made with new alone.
 */
package org.seldania.services.message;

import java.util.Locale;

import org.seldania.services.session.SessionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Messages from the bundles named by the "messages.basenames" property (comma separated), in the session's locale
 * unless one is given. A missing key reads "#key [ll-CC]".
 */
public class LocalizedMessageService {

	@Autowired
	private SessionContext sessionContext;

	private final ResourceBundleMessageSource messageSource = new ResourceBundleMessageSource();

	public LocalizedMessageService(final String[] basenames) {
		this.messageSource.setBasenames(basenames);
		this.messageSource.setDefaultEncoding("UTF-8");
		// Stops a key that is missing for the requested locale from being read from the server's
		// own locale bundle.
		this.messageSource.setFallbackToSystemLocale(false);
	}

	public String getMessage(final String key) {
		return this.getMessage(key, null);
	}

	public String getMessage(final String key, final Object[] args) {
		return this.getMessage(key, args, this.getLocale());
	}

	public String getMessage(final String key, final Object[] args, final Locale locale) {
		try {
			return this.messageSource.getMessage(key, args, locale);
		} catch (final NoSuchMessageException e) {
			return String.format("#%s [%s]", key, locale.toLanguageTag());
		}
	}

	public Locale getLocale() {
		return this.sessionContext.getCurrentLocale();
	}
}
