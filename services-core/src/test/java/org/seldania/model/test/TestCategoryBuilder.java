/*
 * Builds TestCategory entities for tests. setImage records an image and returns the builder for
 * chaining, and buildOne creates a category with that image (null if never set), then persists and
 * returns it.
 */
package org.seldania.model.test;

import javax.persistence.EntityManager;

import org.seldania.model.entity.LocalizedBinaryResource;
import org.seldania.model.entity.TestCategory;

public class TestCategoryBuilder {

	private final EntityManager entityManager;

	private LocalizedBinaryResource image;

	public TestCategoryBuilder(final EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public TestCategoryBuilder setImage(final LocalizedBinaryResource image) {
		this.image = image;
		return this;
	}

	public TestCategory buildOne() {
		final TestCategory category = new TestCategory();
		category.setImage(this.image);
		this.entityManager.persist(category);
		return category;
	}
}
