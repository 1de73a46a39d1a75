/*
 * Stores one model class definition, keyed by its class name, together with its ordered attribute
 * definitions.
 */
package org.seldania.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.seldania.model.entity.Model;

/**
 * The stored definition of a model class: its class name and the definitions of its attributes.
 */
@Entity
public class ModelDef extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Unique, so two definitions with the same class name fail on insert.
	 */
	@Column(unique = true)
	private String className;

	/**
	 * Unidirectional: the foreign key modelDef_id sits in the attribute table, and every operation
	 * on the definition cascades to its attributes, which load together with it. There is no
	 * orphan removal, so an attribute dropped from the list is not deleted.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	@JoinColumn(name = "modelDef_id")
	private List<ModelAttributeDef> attributesDef = new ArrayList<>();

	public String getClassName() {
		return this.className;
	}

	public void setClassName(final String className) {
		this.className = className;
	}

	public List<ModelAttributeDef> getAttributesDef() {
		return this.attributesDef;
	}

	public void setAttributesDef(final List<ModelAttributeDef> attributesDef) {
		this.attributesDef = attributesDef;
	}
}
