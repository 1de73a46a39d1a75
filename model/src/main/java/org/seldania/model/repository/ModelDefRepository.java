package org.seldania.model.repository;

import org.seldania.model.ModelDef;
import org.springframework.stereotype.Repository;

@Repository
public class ModelDefRepository extends BasicModelEntityRepository<ModelDef, Long> {

	public ModelDefRepository() {
		super(ModelDef.class);
	}

	/**
	 * The definition of the model class of this name, or null when there is none.
	 */
	public ModelDef findByClassName(final String className) {
		return this.entityManager.createQuery("SELECT m FROM ModelDef m WHERE m.className = :className", ModelDef.class)
				.setParameter("className", className)
				.getResultList().stream()
				.findFirst()
				.orElse(null);
	}
}
