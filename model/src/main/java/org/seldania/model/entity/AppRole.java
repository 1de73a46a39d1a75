package org.seldania.model.entity;

import javax.persistence.Entity;

/**
 * A role of the application itself.
 */
@Entity
public class AppRole extends Role {

	private static final long serialVersionUID = 1L;
}
