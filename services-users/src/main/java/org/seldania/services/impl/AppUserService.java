/*
 * Serves user lookups for the user service interface, backed by the user repository. The current
 * user comes from the shared session context first. On a miss, it is loaded by the authenticated
 * principal's name and stored back into that context, so later calls in the same session can skip
 * the query.
 */
package org.seldania.services.impl;

import java.util.List;

import org.seldania.model.entity.AppUser;
import org.seldania.model.entity.User;
import org.seldania.model.repository.AppUserRepository;
import org.seldania.services.UserService;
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
		User user = this.sessionContext.getCurrentUser();
		if (user == null) {
			// Not cached in the session yet: resolve it from the authenticated principal.
			final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
			if (authentication != null) {
				user = this.userRepository.findByUsername(authentication.getName());
				this.sessionContext.setCurrentUser(user);
			}
		}
		// The cast needs whatever the session holds to be an AppUser. With no cached user and no
		// authentication, this returns null.
		return (AppUser) user;
	}

	@Override
	public AppUser getUser(final String username) {
		return this.userRepository.findByUsername(username);
	}

	@Override
	public List<AppUser> getAllUsers() {
		return this.userRepository.findAll();
	}
}
