/*
 * Checks that AppRoleService lists the persisted roles and that AppUserService.getCurrentUser
 * resolves the user named by Spring Security's authentication, caches it in SessionContext and
 * exposes ACL permissions through it. The steps depend on order: the session is reset and the
 * security context cleared so the lookup returns null, authenticating as ann then loads and caches
 * her, and switching to bob still returns ann because the cached user is reused.
 */
package org.seldania.services.test;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Acl;
import org.seldania.model.entity.AppRole;
import org.seldania.model.entity.AppUser;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.enums.Permission;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.AppRoleRepository;
import org.seldania.model.repository.AppUserRepository;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.config.ServicesConfig;
import org.seldania.services.impl.AppRoleService;
import org.seldania.services.impl.AppUserService;
import org.seldania.services.session.SessionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.authentication.TestingAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.test.context.ContextConfiguration;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesConfig.class })
public class AppUserServiceTest {

	@Autowired
	private AppUserRepository appUserRepository;
	@Autowired
	private AppRoleRepository appRoleRepository;
	@Autowired
	private AclRepository aclRepository;
	@Autowired
	private AppUserService appUserService;
	@Autowired
	private AppRoleService appRoleService;
	@Autowired
	private SessionContext sessionContext;

	private AppRole role(final String name) {
		final AppRole role = new AppRole();
		role.setName(name);
		return this.appRoleRepository.persist(role);
	}

	private AppUser user(final String username, final Role role) {
		final AppUser user = new AppUser();
		user.setUsername(username);
		user.getRoles().add(role);
		return this.appUserRepository.persist(user);
	}

	@Test
	public void getCurrentUserAndFindAllRoles() {
		final AppRole editor = this.role("editor");
		final AppRole reader = this.role("reader");
		this.user("ann", editor);
		this.user("bob", reader);
		// The secured object is persisted first so the ACL refers to a stored row; the ACL grants
		// WRITE to the editor role only.
		final SecuredObject securedObject = this.aclRepository.persist(new SecuredObject());
		final Acl acl = new Acl();
		acl.setSecuredObject(securedObject);
		acl.setRole(editor);
		acl.setPermission(Permission.WRITE);
		this.aclRepository.persist(acl);

		Assertions.assertEquals(Set.of("editor", "reader"), this.appRoleService.findAll().stream().map(Role::getName).collect(Collectors.toSet()));

		// Reset drops any user another test cached in the shared context, so the null check starts
		// clean.
		this.sessionContext.reset();
		SecurityContextHolder.clearContext();
		Assertions.assertNull(this.appUserService.getCurrentUser());

		// Only the principal name matters here; it must match a persisted username.
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("ann", null));
		final AppUser ann = this.appUserService.getCurrentUser();
		Assertions.assertEquals("ann", ann.getUsername());
		Assertions.assertSame(ann, this.sessionContext.getCurrentUser());
		// ann has WRITE on the object through her editor role's ACL.
		Assertions.assertEquals(Permission.WRITE, this.sessionContext.getPermission(securedObject.getId()));

		// The session's user, no new lookup
		SecurityContextHolder.getContext().setAuthentication(new TestingAuthenticationToken("bob", null));
		Assertions.assertSame(ann, this.appUserService.getCurrentUser());
		// Cleared so the bob authentication does not leak into later tests on this thread.
		SecurityContextHolder.clearContext();
	}
}
