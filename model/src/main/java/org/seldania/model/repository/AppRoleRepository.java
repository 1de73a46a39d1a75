/*
 * The plain repository of application roles, a bean that RepositoryManager finds by its entity
 * class.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.AppRole;
import org.springframework.stereotype.Repository;

@Repository
public class AppRoleRepository extends BasicModelEntityRepository<AppRole, Long> {

	public AppRoleRepository() {
		super(AppRole.class);
	}
}
