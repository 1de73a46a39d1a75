/*
 * Per-session state: who the current user is, which language and locale apply, and what permission
 * the user holds on each secured object, with reset restoring the defaults.
 */
package org.seldania.services.session;

import java.util.Locale;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.User;
import org.seldania.model.enums.Permission;

public interface SessionContext {

	void reset();

	Language getCurrentLanguage();

	Locale getCurrentLocale();

	void setCurrentLocale(final Locale locale);

	void setCurrentLanguage(final Language currentLanguage);

	Permission getPermission(Long securedObejctId);

	User getCurrentUser();

	void setCurrentUser(User currentUser);

}
