package org.seldania.model.entity;

import javax.persistence.MappedSuperclass;

/**
 * Base of the application's category entities.
 */
@MappedSuperclass
public abstract class Category extends Model {

	private static final long serialVersionUID = 1L;
}
