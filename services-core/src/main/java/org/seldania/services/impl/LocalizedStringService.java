package org.seldania.services.impl;

import org.seldania.model.entity.LocalizedString;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The Class LocalizedStringService.
 */
@Service
@Deprecated
public class LocalizedStringService {

	@Autowired
	private LocalizedObjectService localizedObjectService;

	/**
	 * Gets the value.
	 *
	 * @param localizedString the localized string
	 * @return the value
	 */
	public String getValue(final LocalizedString localizedString) {
		// Resolved in the session locale, or in the default language's locale when the session has
		// none.
		return this.localizedObjectService.getValue(localizedString);
	}

}
