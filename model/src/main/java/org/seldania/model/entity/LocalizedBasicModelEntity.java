package org.seldania.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * One entity per language tag, held as the entity's id.
 *
 * @param <ENTITY> the entity type
 */
public abstract class LocalizedBasicModelEntity<ENTITY extends BasicModelEntity<Long>> extends LocalizedObject<ENTITY, Long> {

	private static final long serialVersionUID = 1L;

	protected LocalizedBasicModelEntity() {
	}

	protected LocalizedBasicModelEntity(final Map<String, Long> values) {
		super(values);
	}

	public void set(final String languageTag, final ENTITY entity) {
		this.set(languageTag, entity == null ? null : entity.getId());
	}

	@JsonIgnore
	public abstract Class<ENTITY> getModelClass();
}
