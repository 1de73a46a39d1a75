/*
 * Test builder that persists a new BinaryResource on each buildOne call, always with the same
 * three bytes, type and file name.
 */
package org.seldania.model.test.entity.builder;

import javax.persistence.EntityManager;

import org.seldania.model.entity.BinaryResource;

public class BinaryResourceBuilder {

	private final EntityManager entityManager;

	public BinaryResourceBuilder(final EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	public BinaryResource buildOne() {
		final BinaryResource binaryResource = new BinaryResource(new byte[] { 1, 2, 3 }, "image/png", "image.png");
		// Set to 3, the length of the byte array above.
		binaryResource.setFileLength(3);
		this.entityManager.persist(binaryResource);
		return binaryResource;
	}
}
