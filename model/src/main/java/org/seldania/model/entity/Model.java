/*
 * Gives every subclass a generated Long id and a version counter that JPA uses for optimistic
 * locking.
 */
package org.seldania.model.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

/**
 * An entity with a generated Long id and an optimistic-locking version.
 */
@MappedSuperclass
public abstract class Model extends BasicModelEntity<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is persisted, when the provider assigns it.
	 */
	@Id
	@GeneratedValue
	private Long id;

	/**
	 * The provider increments this on each update and checks it; writing from a stale copy fails
	 * with an optimistic-lock exception.
	 */
	@Version
	private Long version;

	@Override
	public Long getId() {
		return this.id;
	}

	@Override
	public void setId(final Long id) {
		this.id = id;
	}

	public Long getVersion() {
		return this.version;
	}

	public void setVersion(final Long version) {
		this.version = version;
	}
}
