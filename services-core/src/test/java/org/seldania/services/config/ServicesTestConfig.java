/*
 * Adds to ServicesConfig an anonymous UserService bean whose getCurrentUser asks, on every call,
 * the SessionContext given to the bean method.
 */
package org.seldania.services.config;

import java.util.List;

import org.seldania.model.entity.User;
import org.seldania.services.UserService;
import org.seldania.services.session.SessionContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * The core services; the current user is the session's, as no user module is present here.
 */
@Configuration
@Import(ServicesConfig.class)
public class ServicesTestConfig {

	@Bean
	public UserService userService(final SessionContext sessionContext) {
		return new UserService() {
			@Override
			public User getCurrentUser() {
				return sessionContext.getCurrentUser();
			}

			@Override
			public User getUser(final String username) {
				// Lookups by name and listing are unsupported; a test that reaches either one
				// fails with UnsupportedOperationException.
				throw new UnsupportedOperationException("No users here");
			}

			@Override
			public List<User> getAllUsers() {
				throw new UnsupportedOperationException("No users here");
			}
		};
	}
}
