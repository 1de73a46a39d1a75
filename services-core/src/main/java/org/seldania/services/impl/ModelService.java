package org.seldania.services.impl;

import org.seldania.model.entity.Model;
import org.seldania.services.LanguageServices;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The service of a Model entity class, whose ids are Long.
 *
 * @param <MODEL> the model type
 */
public abstract class ModelService<MODEL extends Model> extends BasicModelEntityService<MODEL, Long> {

	@Autowired
	protected LanguageServices languageService;

}
