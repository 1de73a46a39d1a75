package org.seldania.model.entity;

/**
 * One model entity per language tag, held as the entity's id.
 *
 * @param <MODEL> the model type
 */
public abstract class LocalizedModel<MODEL extends Model> extends LocalizedBasicModelEntity<MODEL> {

	private static final long serialVersionUID = 1L;
}
