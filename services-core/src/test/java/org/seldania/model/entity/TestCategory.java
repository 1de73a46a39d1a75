/*
 * Makes Category a concrete test entity with one LocalizedBinaryResource field and a plain getter
 * and setter.
 */
package org.seldania.model.entity;

import javax.persistence.Entity;

/**
 * A category with a localized image.
 */
@Entity
public class TestCategory extends Category {

	private static final long serialVersionUID = 1L;

	private LocalizedBinaryResource image;

	public LocalizedBinaryResource getImage() {
		return this.image;
	}

	public void setImage(final LocalizedBinaryResource image) {
		this.image = image;
	}
}
