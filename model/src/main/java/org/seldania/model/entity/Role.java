package org.seldania.model.entity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

/**
 * A role that users hold and ACLs grant permissions to; the application's own roles are a subclass (AppRole).
 */
@Entity
@Table(name = "roles")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class Role extends Model {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}
}
