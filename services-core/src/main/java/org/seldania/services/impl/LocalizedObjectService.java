package org.seldania.services.impl;

import java.io.Serializable;
import java.util.Locale;

import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedBasicModelEntity;
import org.seldania.model.entity.LocalizedObject;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.services.LanguageServices;
import org.seldania.services.session.SessionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The Class LocalizedObjectService.
 */
@Service
public class LocalizedObjectService {

	private static final Logger logger = LoggerFactory.getLogger(LocalizedObjectService.class);

	@Autowired 
    protected SessionContext sessionContext;
	
	@Autowired 
    protected LanguageServices languageServices;
	
	@Autowired
    protected RepositoryManager repositoryManager; 

	/**
	 * Gets the value.
	 *
	 * @param <TYPE> the generic type
	 * @param localizedObject the localized object
	 * @return the value
	 */
	public <TYPE, MAP_VALUE extends Serializable> TYPE getValue(final LocalizedObject<TYPE, MAP_VALUE> localizedObject) {
		// Uses the session locale, or the default language's locale when the session has none.
		return this.getValue(localizedObject, this.getCurrentLocale());
	}

	/**
	 * Gets the value.
	 *
	 * @param <TYPE> the generic type
	 * @param localizedObject the localized object
	 * @param language the language
	 * @return the value
	 */
	public <TYPE, MAP_VALUE extends Serializable> TYPE getValue(final LocalizedObject<TYPE, MAP_VALUE> localizedObject, final Language language) {
		return this.getValue(localizedObject, language.getLocale());
	}

	/**
	 * Gets the value.
	 *
	 * @param <TYPE> the generic type
	 * @param localizedObject the localized object
	 * @param locale the locale to get the value from
	 * @return the value
	 */
	public <TYPE, MAP_VALUE extends Serializable> TYPE getValue(final LocalizedObject<TYPE, MAP_VALUE> localizedObject, final Locale locale) {
		TYPE value = null;

		// A null locale yields null without consulting the object.
		if (locale != null) {
			if (localizedObject instanceof LocalizedString) {
				// A LocalizedString holds the value itself for each locale.
				value = (TYPE) localizedObject.get(locale);
			} else if (localizedObject instanceof LocalizedBasicModelEntity) {
				logger.debug("getValue for LocalizedBasicModelEntity");
				// A LocalizedBasicModelEntity holds only an entity id per locale. The entity is
				// loaded from the repository of its model class, and a missing id yields null.
				MAP_VALUE entityId = (MAP_VALUE) localizedObject.get(locale);
				if (entityId != null) {
					Class modelClass = ((LocalizedBasicModelEntity) localizedObject).getModelClass();
					logger.debug("modelClass = {}, entityId = {}", modelClass, entityId);
					BasicModelEntityRepository repository = this.repositoryManager.getRepository(modelClass);
					value = (TYPE) repository.findById(entityId);
					logger.debug("Entity retrieved from repository: {}", value);
				}
			}
		}

		// Any other LocalizedObject type yields null.
		return value;
	}

	private Locale getCurrentLocale() {
		Locale currentLocale = this.sessionContext.getCurrentLocale();
		logger.debug("retrieved locale from sessionContext: {}", currentLocale);
		if (currentLocale == null) {
			Language defaultLanguage = this.languageServices.getDefaultLanguage();
			// getDefaultLanguage must return a language here, since its locale is read without a
			// check.
			currentLocale = defaultLanguage.getLocale();
			logger.debug("using default language: {}", currentLocale);
		}
		return currentLocale;
	}

}
