/*
 * Links a required secured object to a permission and to an optional role and an optional user,
 * each held as a many-to-one reference.
 */
package org.seldania.model.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.OnDelete;
import org.hibernate.annotations.OnDeleteAction;
import org.seldania.model.enums.Permission;

/**
 * Grants a permission on a secured object to a role or to a user.
 */
@Entity
public class Acl extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Required, and deleting the secured object's row deletes its ACL rows at the database level
	 * through ON DELETE CASCADE.
	 */
	@ManyToOne(optional = false)
	@OnDelete(action = OnDeleteAction.CASCADE)
	private SecuredObject securedObject;

	/**
	 * Stored as the enum constant's name, so renaming a constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private Permission permission;

	/**
	 * Both role and user may be null; nothing here requires either of them to be set.
	 */
	@ManyToOne
	private Role role;

	@ManyToOne
	private User user;

	public SecuredObject getSecuredObject() {
		return this.securedObject;
	}

	public void setSecuredObject(final SecuredObject securedObject) {
		this.securedObject = securedObject;
	}

	public Permission getPermission() {
		return this.permission;
	}

	public void setPermission(final Permission permission) {
		this.permission = permission;
	}

	public Role getRole() {
		return this.role;
	}

	public void setRole(final Role role) {
		this.role = role;
	}

	public User getUser() {
		return this.user;
	}

	public void setUser(final User user) {
		this.user = user;
	}
}
