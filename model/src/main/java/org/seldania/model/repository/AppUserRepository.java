/*
 * Reads and writes application users, adding a lookup by username.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.AppUser;
import org.springframework.stereotype.Repository;

@Repository
public class AppUserRepository extends BasicModelEntityRepository<AppUser, Long> {

	public AppUserRepository() {
		super(AppUser.class);
	}

	/**
	 * The user of this username, or null when there is none.
	 */
	public AppUser findByUsername(final String username) {
		// getResultList with findFirst turns no match into null instead of NoResultException; the
		// username column is unique, so at most one row comes back.
		return this.entityManager.createQuery("SELECT u FROM AppUser u WHERE u.username = :username", AppUser.class)
				.setParameter("username", username)
				.getResultList().stream()
				.findFirst()
				.orElse(null);
	}
}
