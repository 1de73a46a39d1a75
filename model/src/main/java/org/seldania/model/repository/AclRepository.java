/*
 * Reads and writes ACLs, with finders for the entries granted to a role or to a user by id.
 */
package org.seldania.model.repository;

import java.util.List;

import org.seldania.model.entity.Acl;
import org.springframework.stereotype.Repository;

@Repository
public class AclRepository extends BasicModelEntityRepository<Acl, Long> {

	public AclRepository() {
		super(Acl.class);
	}

	/**
	 * A null roleId matches nothing, since JPQL equality with null is never true.
	 */
	public List<Acl> findByRoleId(final Long roleId) {
		return this.entityManager.createQuery("SELECT a FROM Acl a WHERE a.role.id = :roleId", Acl.class)
				.setParameter("roleId", roleId)
				.getResultList();
	}

	public List<Acl> findByUserId(final Long userId) {
		return this.entityManager.createQuery("SELECT a FROM Acl a WHERE a.user.id = :userId", Acl.class)
				.setParameter("userId", userId)
				.getResultList();
	}
}
