/*
 * Concrete service for Model entities; ServicesManager also hands it out for any class lacking its
 * own service.
 */
package org.seldania.services;

import org.seldania.model.entity.Model;
import org.seldania.services.dto.ModelDto;
import org.springframework.stereotype.Service;

@Service
public class DefaultBasicModelEntityService extends BasicModelEntityService<Model, ModelDto> {
	
	@Override
	protected Class<Model> getModelClass() {
		return Model.class;
	}

}
