/*
 * Keeps one session's user, language, locale and per-object permissions. After injection, and
 * again on reset, init clears everything and loads the default language from SettingsService,
 * falling back to the Catalan, Spain locale. Setting a user rebuilds the permission map from that
 * user's role and personal ACLs. Setting a locale looks up the matching Language, or reverts to
 * the defaults when none exists.
 */
package org.seldania.services.session;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.persistence.NoResultException;
import javax.transaction.Transactional;

import org.seldania.model.entity.Acl;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.User;
import org.seldania.model.enums.Permission;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.services.impl.SettingsService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;

public class SessionContextImpl implements SessionContext, InitializingBean {

	private final static Logger logger = LoggerFactory.getLogger(SessionContextImpl.class);

	@Autowired
	private LanguageRepository languageRepository;

	@Autowired
	private AclRepository aclRepository;

	@Autowired
	private SettingsService settingsService;

	protected User currentUser;

	protected Language currentLanguage;

	protected Locale currentLocale;

	protected Map<Long, Permission> permissionBySecuredObjectId = new HashMap<>();

	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	protected void init() {
		this.currentUser = null;
		this.currentLanguage = null;
		this.currentLocale = null;
		// A fresh map, not a cleared one, so a map handed out earlier by
		// getPermissionBySecuredObjectId keeps its old contents.
		this.permissionBySecuredObjectId = new HashMap<>();
		this.initDefaultLanguageAndLocale();
	}

	private void initDefaultLanguageAndLocale() {
		// The language is looked up only when a default id is configured; findById returning null
		// leaves the locale unset for the fallback below.
		if (this.settingsService.getDefaultLanguageId() != null) {
			this.currentLanguage = this.languageRepository.findById(this.settingsService.getDefaultLanguageId());

			if (this.currentLanguage != null) {
				this.currentLocale = this.currentLanguage.getLocale();
			}
		}

		// Reached when no default id is set, no language matches it, or that language has no
		// locale.
		if (this.currentLocale == null) {
			this.currentLocale = new Locale("ca", "ES");
		}
	}

	@Override
	public void reset() {
		this.init();
	}

	@Override
	public Language getCurrentLanguage() {
		return this.currentLanguage;
	}

	@Override
	public void setCurrentLanguage(final Language currentLanguage) {
		this.currentLanguage = currentLanguage;

		// A null language clears the language but keeps the previous locale.
		if (currentLanguage != null) {
			this.currentLocale = currentLanguage.getLocale();
		}
	}

	@Override
	public Locale getCurrentLocale() {
		return this.currentLocale;
	}

	@Override
	public void setCurrentLocale(final Locale locale) {
		// A null locale is ignored and leaves language and locale as they were.
		if (locale == null) {
			return;
		}
		logger.debug("Received locale: language = {}, country = {}", locale.getLanguage(), locale.getCountry());

		try {
			// Matches on both parts of the locale, so Locale("es", "ES") searches language code
			// "es" with country code "ES".
			final Language language = this.languageRepository.findByLanguageCodeAndCountryCode(locale.getLanguage(), locale.getCountry());
			logger.debug("Language found: {}", language.getName());
			this.currentLanguage = language;
			// The received locale is kept as given rather than replaced by the language's own
			// locale.
			this.currentLocale = locale;
		} catch (NoResultException | EmptyResultDataAccessException ex) {
			logger.debug("No language found, setting default language and locale");
			this.currentLanguage = null;
			this.currentLocale = null;
			this.initDefaultLanguageAndLocale();
		}
	}

	public Map<Long, Permission> getPermissionBySecuredObjectId() {
		return this.permissionBySecuredObjectId;
	}

	public void setPermissionBySecuredObjectId(final Map<Long, Permission> permissionBySecuredObjectId) {
		this.permissionBySecuredObjectId = permissionBySecuredObjectId;
	}

	@Override
	public Permission getPermission(final Long securedObejctId) {
		// Returns null both when the map itself is null, which the setter allows, and when the id
		// has no entry.
		return Optional.ofNullable(this.permissionBySecuredObjectId).map(map -> map.get(securedObejctId)).orElse(null);
	}
	
	@Override
	public User getCurrentUser() {
		return this.currentUser;
	}
	
	@Override
	public void setCurrentUser(final User currentUser) {
		this.currentUser = currentUser;
		// Each user change recomputes the permissions, so they follow the user just set.
		this.initializePermissions();
	}
	
	@Transactional
	protected void initializePermissions() {
		// Role ACLs load first and user ACLs second, so a user entry overrides a role entry for
		// the same object. The previous user's entries are cleared first.
		this.permissionBySecuredObjectId = new HashMap<>();
		// Across roles, a later role's ACL for the same object replaces an earlier one, so the
		// result depends on the order getRoles yields.
		this.currentUser.getRoles().forEach(eachRole -> {
			final List<Acl> roleAcls = this.aclRepository.findByRoleId(eachRole.getId());
			roleAcls.forEach(eachRoleAcl -> {
				this.permissionBySecuredObjectId.put(eachRoleAcl.getSecuredObject().getId(), eachRoleAcl.getPermission());
			});
		});
		
		this.aclRepository.findByUserId(this.currentUser.getId()).forEach(eachUserAcl -> {
			this.permissionBySecuredObjectId.put(eachUserAcl.getSecuredObject().getId(), eachUserAcl.getPermission());
		});
	}

}
