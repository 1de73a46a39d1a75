package org.seldania.model;

import javax.persistence.Entity;

import org.seldania.model.entity.Model;

/**
 * The stored definition of one attribute of a model class, by its name.
 */
@Entity
public class ModelAttributeDef extends Model {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}
}
