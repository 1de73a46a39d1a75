package org.seldania.model.entity;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;

import org.seldania.model.BasicModel;

/**
 * Base of every stored entity; subclasses map the id.
 *
 * @param <ID> the type of the id
 */
@MappedSuperclass
public abstract class BasicModelEntity<ID> implements BasicModel<ID>, Serializable {

	private static final long serialVersionUID = 1L;

	public abstract void setId(ID id);
}
