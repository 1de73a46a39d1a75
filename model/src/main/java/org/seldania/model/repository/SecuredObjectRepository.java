/*
 * Stores and reads SecuredObject entities through the inherited generic repository methods, adding
 * no finders.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.SecuredObject;
import org.springframework.stereotype.Repository;

@Repository
public class SecuredObjectRepository extends BasicModelEntityRepository<SecuredObject, Long> {

	public SecuredObjectRepository() {
		super(SecuredObject.class);
	}
}
