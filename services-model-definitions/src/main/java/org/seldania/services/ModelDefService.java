/*
 * Looks up a model definition by class name through the injected repository and returns its
 * attribute definitions, or an empty list when no definition matches that name.
 */
package org.seldania.services;

import java.util.ArrayList;
import java.util.List;

import org.seldania.model.ModelAttributeDef;
import org.seldania.model.ModelDef;
import org.seldania.model.repository.ModelDefRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ModelDefService {
	
	@Autowired
	private ModelDefRepository modelDefRepository;

	public List<ModelAttributeDef> getModelAttributeDefs(String modelName) {
		ModelDef modelDef = modelDefRepository.findByClassName(modelName);
		if (modelDef != null) {
			return modelDef.getAttributesDef();
		} else {
			// Each unmatched call gets its own new empty list, so an unknown name gives callers an
			// empty result instead of null.
			return new ArrayList<>();
		}
	}
	
}
