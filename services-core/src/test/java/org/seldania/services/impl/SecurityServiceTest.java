/*
 * Exercises the ACL-based security service. Secured objects form a tree keyed by type and key, and
 * ACL rows grant a permission on a node to either a role or a single user. The service answers
 * permission questions for the session's current user. Each test persists its nodes and ACLs
 * before calling init, and calls init again after adding more. After each test the session and the
 * shared permission properties are cleared, because both are beans that outlive a test; the class
 * transaction rolls back the rows.
 */
package org.seldania.services.impl;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Acl;
import org.seldania.model.entity.AppRole;
import org.seldania.model.entity.AppUser;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.Role;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.entity.User;
import org.seldania.model.enums.Permission;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.config.ServicesTestConfig;
import org.seldania.services.session.SessionContext;
import org.seldania.test.SeldaniaRepositoryTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class })
@Transactional
public class SecurityServiceTest extends SeldaniaRepositoryTest {

	private static final SecuredObjectType ENTITY = SecuredObjectType.ENTITY;

	@Autowired
	private SecurityService securityService;

	@Autowired
	private SessionContext sessionContext;

	// Maps an entity class name to the property whose value serves as that entity's secured object
	// key. Tests add entries to change how keys are derived, which is why the map is cleared after
	// each one.
	@Autowired
	@Qualifier("permissionProperties")
	private Properties permissionProperties;

	@AfterEach
	public void resetSession() {
		this.sessionContext.reset();
		this.permissionProperties.clear();
	}

	@Test
	public void testPermissionsOfTheSessionUser() {
		final Language readable = this.persist(new Language());
		final Language writable = this.persist(new Language());
		// This entity is left without a node of its own, and the asserts below show such an entity
		// is allowed even WRITE.
		final Language unrestricted = this.persist(new Language());
		// The class-level node. Per-entity nodes hang under it, keyed by the entity's id as text.
		final SecuredObject languages = this.securedObject(Language.class.getName(), null);
		final SecuredObject readableObject = this.securedObject(readable.getId().toString(), languages);
		final SecuredObject writableObject = this.securedObject(writable.getId().toString(), languages);
		// AppUser gets a class node but no ACL, so the user is denied that class entirely.
		this.securedObject(AppUser.class.getName(), null);
		final Role role = this.persist(new AppRole());
		final User user = new AppUser();
		user.setRoles(Set.of(role));
		this.persist(user);
		// The role may READ the class node and both entity nodes. Only the user holds ALL on the
		// writable node, so that user-specific grant decides the permission there.
		this.acl(languages, Permission.READ, role, null);
		this.acl(readableObject, Permission.READ, role, null);
		this.acl(writableObject, Permission.READ, role, null);
		this.acl(writableObject, Permission.ALL, null, user);
		// init runs only after every node and ACL row above has been persisted.
		this.securityService.init();
		this.sessionContext.setCurrentUser(user);

		// The session keeps the resolved permission per secured object id; for the writable node
		// it is the user's ALL.
		Assertions.assertEquals(Permission.ALL, this.sessionContext.getPermission(writableObject.getId()));
		Assertions.assertTrue(this.securityService.hasPermission(Language.class));
		Assertions.assertFalse(this.securityService.hasPermission(AppUser.class));
		// Role has no secured object at all, so access to that class is allowed.
		Assertions.assertTrue(this.securityService.hasPermission(Role.class));
		Assertions.assertTrue(this.securityService.hasPermission(readable, Permission.READ));
		Assertions.assertFalse(this.securityService.hasPermission(readable, Permission.WRITE));
		// The one-argument form fails where only READ is granted and passes where ALL is granted.
		Assertions.assertFalse(this.securityService.hasPermission(readable));
		Assertions.assertTrue(this.securityService.hasPermission(writable));
		Assertions.assertTrue(this.securityService.hasPermission(unrestricted, Permission.WRITE));

		Assertions.assertTrue(this.securityService.hasReadPermission(ENTITY, Language.class.getName(), false));
		// READ on the class node does not extend to write.
		Assertions.assertFalse(this.securityService.hasWritePermission(ENTITY, Language.class.getName(), false));
		Assertions.assertTrue(this.securityService.hasWritePermission(writableObject, false));
		// In this overload the parent node is named by its key instead of being passed as an
		// object.
		Assertions.assertTrue(this.securityService.hasReadPermission(ENTITY, readableObject.getSecuredObjectKey(), Language.class.getName()));
		// A key with no node is allowed, just like an entity without a node.
		Assertions.assertTrue(this.securityService.hasReadPermission(ENTITY, "missing", false));

		// Adds a child under the readable node with a WRITE grant for the role. It also adds a
		// second child that has a grandchild with no ACL of its own.
		this.acl(this.securedObject("child", readableObject), Permission.WRITE, role, null);
		final SecuredObject grandChild = this.securedObject("grandChild", this.securedObject("child2", readableObject));
		// The user is set again and init is rerun so the new nodes and grant are taken into
		// account.
		this.sessionContext.setCurrentUser(user);
		this.securityService.init();
		// The boolean decides whether ancestors count. With true, the grandchild inherits READ
		// from the readable node two levels up; with false, its own missing ACL denies access.
		Assertions.assertTrue(this.securityService.hasReadPermission(grandChild, true));
		Assertions.assertFalse(this.securityService.hasReadPermission(grandChild, false));
		// A WRITE grant on a node does not imply READ on that node.
		Assertions.assertTrue(this.securityService.hasWritePermission(ENTITY, "child", readableObject.getSecuredObjectKey()));
		Assertions.assertFalse(this.securityService.hasReadPermission(ENTITY, "child", readableObject.getSecuredObjectKey()));

		// A fresh user with no roles and no ACLs has no permission entry for the writable node.
		this.sessionContext.setCurrentUser(this.persist(new AppUser()));
		Assertions.assertNull(this.sessionContext.getPermission(writableObject.getId()));
		this.sessionContext.setCurrentUser(user);
		// reset drops the stored permissions even for the user that had them, and the locale then
		// reads as ca-ES.
		this.sessionContext.reset();
		Assertions.assertNull(this.sessionContext.getPermission(writableObject.getId()));
		Assertions.assertEquals(new Locale("ca", "ES"), this.sessionContext.getCurrentLocale());
	}

	@Test
	public void testSessionLocaleWithoutDefaultLanguage() {
		final Language spanish = new Language();
		spanish.setLanguageCode("es");
		spanish.setCountryCode("ES");
		this.persist(spanish);
		// A locale that matches a stored language selects it. A locale with no match leaves no
		// current language, and the locale then reads as ca-ES.
		this.sessionContext.setCurrentLocale(new Locale("es", "ES"));
		Assertions.assertEquals(spanish, this.sessionContext.getCurrentLanguage());
		this.sessionContext.setCurrentLocale(new Locale("fr", "FR"));
		Assertions.assertNull(this.sessionContext.getCurrentLanguage());
		Assertions.assertEquals(new Locale("ca", "ES"), this.sessionContext.getCurrentLocale());
	}

	@Test
	public void testSecuredObjectKeyAndRemoval() {
		final Language language = new Language();
		language.setLanguageCode("sk");
		this.persist(language);
		// With no mapping in the properties, the key is the entity's id as text.
		Assertions.assertEquals(language.getId().toString(), this.securityService.getSecuredObjectKey(language));
		// A mapping names the entity property whose value becomes the key, here the language code
		// "sk".
		this.permissionProperties.setProperty(Language.class.getName(), "languageCode");
		Assertions.assertEquals("sk", this.securityService.getSecuredObjectKey(language));
		// A mapping to a property the entity lacks gives a null key. An entity without a key is
		// denied even READ, unlike an entity that simply has no node.
		this.permissionProperties.setProperty(Language.class.getName(), "nothing");
		Assertions.assertNull(this.securityService.getSecuredObjectKey(language));
		Assertions.assertFalse(this.securityService.hasPermission(language, Permission.READ));
		this.permissionProperties.clear();

		final SecuredObject securedObject = new SecuredObject();
		securedObject.setSecuredObjectType(ENTITY);
		securedObject.setSecuredObjectKey(language.getId().toString());
		// The parent's key is not the entity's class name, so removal for this language does not
		// reach this node yet.
		securedObject.setParent(this.securedObject(Language.class.getName() + "-removal", null));
		this.securityService.save(securedObject);
		Assertions.assertNotNull(securedObject.getId());
		// The node has no ACL, so reading it through that parent is denied.
		Assertions.assertFalse(this.securityService.hasReadPermission(ENTITY, language.getId().toString(), Language.class.getName() + "-removal"));
		this.securityService.removeSecurityFromEntity(language);
		// The node survives because its parent is not the class node for Language.
		Assertions.assertNotNull(this.entityManager.find(SecuredObject.class, securedObject.getId()));

		// Once the parent is renamed to the class name, flushed and init is rerun, the second
		// removal deletes the node.
		securedObject.getParent().setSecuredObjectKey(Language.class.getName());
		this.entityManager.flush();
		this.securityService.init();
		this.securityService.removeSecurityFromEntity(language);
		// Flushing pushes the removal out before both checks that the node is gone.
		this.entityManager.flush();
		Assertions.assertNull(this.entityManager.find(SecuredObject.class, securedObject.getId()));
		Assertions.assertNull(this.securityService.getSecuredObject(ENTITY, Language.class.getName(), language.getId().toString()));
	}

	// Persists an ENTITY node with the given key and parent; a null parent makes it a root.
	private SecuredObject securedObject(final String key, final SecuredObject parent) {
		final SecuredObject securedObject = new SecuredObject();
		securedObject.setSecuredObjectType(ENTITY);
		securedObject.setSecuredObjectKey(key);
		securedObject.setParent(parent);
		return this.persist(securedObject);
	}

	// Persists one ACL row. Callers pass either a role or a user and null for the other.
	private void acl(final SecuredObject securedObject, final Permission permission, final Role role, final User user) {
		final Acl acl = new Acl();
		acl.setSecuredObject(securedObject);
		acl.setPermission(permission);
		acl.setRole(role);
		acl.setUser(user);
		this.persist(acl);
	}

	// Persists through the inherited entity manager and returns the same instance, so callers can
	// read its id straight away.
	private <T> T persist(final T entity) {
		this.entityManager.persist(entity);
		return entity;
	}
}
