/*
 * Resolves the current user from the session cache, or, on a miss, by looking up the Spring
 * Security principal's name and caching the result for later calls.
 */
package org.seldania.services;

import org.seldania.model.entity.AppUser;
import org.seldania.model.entity.User;
import org.seldania.model.repository.AppUserRepository;
import org.seldania.services.session.SessionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;

@Service
public class AppUserService implements UserService {

	@Autowired
	private SessionContext sessionContext;

	@Autowired
	private AppUserRepository userRepository;

	@Override
	public AppUser getCurrentUser() {
		User currentUser = sessionContext.getCurrentUser();
		if (currentUser == null) {
			final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if (authentication != null) {
				currentUser = this.userRepository.findByUsername(authentication.getName());
				// Without an authentication the session stays unset and null is returned.
				sessionContext.setCurrentUser(currentUser);
			}
		}
		// A null passes the cast; any stored User that is not an AppUser throws
		// ClassCastException.
		return (AppUser) currentUser;
	}

}
