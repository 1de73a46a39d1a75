package org.seldania.services.impl;

import org.seldania.model.entity.Model;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The Class DefaultModelService. The Default model service is a service for a model not defined in internal structure.
 *
 * @param <MODEL> the generic type
 */
@Component
@Scope("prototype")
public class DefaultModelService<MODEL extends Model> extends ModelService<MODEL> {

	/* (non-Javadoc)
	 * @see org.seldania.services.impl.BasicModelEntityService#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
	}

	/**
	 * Instantiates a new default model service.
	 *
	 * @param modelClass the model class
	 */
	public DefaultModelService(final Class<MODEL> modelClass) {
		// The model class comes from the constructor because it can't be read from this class's
		// own generics. afterPropertiesSet is left empty so this value is not overwritten.
		this.modelClass = modelClass;
	}
}
