package org.seldania.model.entity;

import javax.persistence.Entity;

/**
 * A user of the application itself.
 */
@Entity
public class AppUser extends User {

	private static final long serialVersionUID = 1L;
}
