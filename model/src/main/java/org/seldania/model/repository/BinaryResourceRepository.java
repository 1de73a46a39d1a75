/*
 * The plain repository of binary resources, a bean that RepositoryManager finds by its entity
 * class.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.BinaryResource;
import org.springframework.stereotype.Repository;

@Repository
public class BinaryResourceRepository extends BasicModelEntityRepository<BinaryResource, Long> {

	public BinaryResourceRepository() {
		super(BinaryResource.class);
	}
}
