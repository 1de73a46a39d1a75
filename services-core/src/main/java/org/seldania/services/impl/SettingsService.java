package org.seldania.services.impl;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * The application's settings, read from properties.
 */
@Service
public class SettingsService {

	/**
	 * Whether a check on something that has no secured object grants permission.
	 */
	@Value("${settings.missingHasPermission:true}")
	private boolean missingHasPermission;

	/**
	 * The id of the default language, if any.
	 */
	@Value("${settings.defaultLanguageId:#{null}}")
	private Long defaultLanguageId;

	public boolean isMissingHasPermission() {
		return this.missingHasPermission;
	}

	public Long getDefaultLanguageId() {
		return this.defaultLanguageId;
	}
}
