/*
 * Stores one protected target as a type, key and name, arranged in a tree through a parent link. A
 * class-level entry can be the parent of entries for single entities of that class. ACLs point at
 * these rows.
 */
package org.seldania.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.seldania.model.enums.SecuredObjectType;

/**
 * Something that ACLs protect, by type and key: an entity class by its name, or one entity by its key under the
 * class's secured object.
 */
@Entity
public class SecuredObject extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by constant name.
	 */
	@Enumerated(EnumType.STRING)
	private SecuredObjectType securedObjectType;

	private String securedObjectKey;

	private String name;

	/**
	 * The owning side of the tree link: the parent_id column comes from this field.
	 */
	@ManyToOne
	private SecuredObject parent;

	/**
	 * The inverse side, mapped by parent, so adding to this list alone writes nothing; set parent
	 * on the child instead. Nothing cascades, so children must be saved on their own.
	 */
	@OneToMany(mappedBy = "parent")
	private List<SecuredObject> children = new ArrayList<>();

	public SecuredObjectType getSecuredObjectType() {
		return this.securedObjectType;
	}

	public void setSecuredObjectType(final SecuredObjectType securedObjectType) {
		this.securedObjectType = securedObjectType;
	}

	public String getSecuredObjectKey() {
		return this.securedObjectKey;
	}

	public void setSecuredObjectKey(final String securedObjectKey) {
		this.securedObjectKey = securedObjectKey;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public SecuredObject getParent() {
		return this.parent;
	}

	public void setParent(final SecuredObject parent) {
		this.parent = parent;
	}

	public List<SecuredObject> getChildren() {
		return this.children;
	}

	public void setChildren(final List<SecuredObject> children) {
		this.children = children;
	}
}
