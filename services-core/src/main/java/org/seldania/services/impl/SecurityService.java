package org.seldania.services.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import org.seldania.model.entity.SecuredObject;
import org.seldania.model.entity.User;
import org.seldania.model.enums.Permission;
import org.seldania.model.enums.SecuredObjectType;
import org.seldania.model.repository.AclRepository;
import org.seldania.model.repository.SecuredObjectRepository;
import org.seldania.services.UserService;
import org.seldania.services.session.SessionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The Class SecurityService.
 */
@Component
public class SecurityService implements InitializingBean {
	private static final Logger logger = LoggerFactory.getLogger(SecurityService.class);

	@Autowired
	protected SessionContext sessionContext;

	@Autowired
	protected AclRepository aclRepository;

	@Autowired
	protected SecuredObjectRepository securedObjectRepository;

	@Autowired
	protected UserService userService;

	@Autowired
	private SettingsService settingsService;

	@Autowired
	@Qualifier("permissionProperties")
	protected Properties permissionProperties;

	/**
	 * Permissions count as enabled unless the property is explicitly set to false.
	 */
	@Value("${permissions.enabled:true}")
	private boolean permissionsEnabled;

	/**
	 * Keys look like "TYPE-key"; e.g. ENTITY with key "42" gives "ENTITY-42".
	 */
	private final Map<String, SecuredObject> securedObjectsByTypeAndKey = new ConcurrentHashMap<>();
	/**
	 * Keys look like "TYPE-parentKey-key"; e.g. ENTITY, parent "x.Foo" and key "42" give
	 * "ENTITY-x.Foo-42".
	 */
	private final Map<String, SecuredObject> securedObjectsByTypeAndParentKeyAndKey = new ConcurrentHashMap<>();

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	/**
	 * Initialize this service.
	 */
	protected void init() {
		// Every secured object is loaded at startup: those with a parent also go in the parent-keyed
		// map. save and removeSecurityFromEntity below keep these maps up to date.
		this.securedObjectRepository.findAll()
				.forEach(eachSecureObject -> {
					this.securedObjectsByTypeAndKey.put(
							this.createTypeAndKeyId(eachSecureObject.getSecuredObjectType(), eachSecureObject.getSecuredObjectKey()),
							eachSecureObject);
					if (eachSecureObject.getParent() != null) {
						this.securedObjectsByTypeAndParentKeyAndKey.put(
								this.createTypeAndParentKeyAndKeyId(eachSecureObject.getSecuredObjectType(), eachSecureObject.getParent().getSecuredObjectKey(), eachSecureObject.getSecuredObjectKey()),
								eachSecureObject);
					}
				});
	}

	/**
	 * Checks if permission is enabled.
	 *
	 * @return true, if permission is enabled
	 */
	public boolean isPermissionEnabled() {
		return this.permissionsEnabled;
	}

	/**
	 * Gets the securized field for secured key.
	 *
	 * @param securedObjectKey the secured key
	 * @return the securized field for the given key
	 */
	public String getSecurizedField(final String securedObjectKey) {
		// Returns null when no property exists for the key.
		return (String) this.permissionProperties.get(securedObjectKey);
	}

	/**
	 * Gets the secured object associated.
	 *
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the secured object key
	 * @return the secured object associated to the key
	 */
	public SecuredObject getSecuredObject(final SecuredObjectType securedObjectType, final String securedObjectKey) {
		String flatId = this.createTypeAndKeyId(securedObjectType, securedObjectKey);
		return this.securedObjectsByTypeAndKey.get(flatId);
	}

	/**
	 * Gets the secured object associated.
	 *
	 * @param securedObjectType the secured object type
	 * @param parentSecuredObjectKey the parent secured object key
	 * @param securedObjectKey the secured object key
	 * @return the secured object associated to the key
	 */
	public SecuredObject getSecuredObject(final SecuredObjectType securedObjectType, final String parentSecuredObjectKey, final String securedObjectKey) {
		String flatId = this.createTypeAndParentKeyAndKeyId(securedObjectType, parentSecuredObjectKey, securedObjectKey);
		return this.securedObjectsByTypeAndParentKeyAndKey.get(flatId);
	}

	/**
	 * Creates a flat id use to find a SecuredObject from the map by a given key.
	 *
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the secured object key
	 * @return the string
	 */
	private String createTypeAndKeyId(final SecuredObjectType securedObjectType, final String securedObjectKey) {
		return String.join("-", securedObjectType.name(), securedObjectKey);
	}

	/**
	 * Creates a flat id use to find a SecuredObject from the map by a given key.
	 *
	 * @param securedObjectType the secured object type
	 * @param parentSecuredObjectKey the parent secured object key
	 * @param securedObjectKey the secured object key
	 * @return the string
	 */
	private String createTypeAndParentKeyAndKeyId(final SecuredObjectType securedObjectType, final String parentSecuredObjectKey, final String securedObjectKey) {
		return String.join("-", securedObjectType.name(), parentSecuredObjectKey, securedObjectKey);
	}

	/**
	 * Checks if current session context has permission over the given entity class type.
	 *
	 * @param clazz the clazz
	 * @return true, if current session context has permission entity type
	 */
	public Boolean hasPermission(final Class<?> clazz) {
		if (clazz != null) {
			// Any session permission on the class's top-level ENTITY secured object counts; with no
			// secured object, the configured default applies.
			return this.hasPermission(Objects::nonNull, SecuredObjectType.ENTITY, clazz.getName(), false);
		}
		// A null class counts as permitted.
		return true;
	}

	/**
	 * Checks if a logged user has permission over a given object.
	 *
	 * @param targetObject the target object
	 * @return true, if has complete permission
	 */
	public Boolean hasPermission(final Object targetObject) {
		return this.hasPermission(targetObject, Permission.ALL);
	}

	/**
	 * Checks if current session context has a given permission over a given SUBJECT by a given Object type.
	 *
	 * @param targetObject the target object
	 * @param permission the permission
	 * @return true if user has given permission
	 */
	public Boolean hasPermission(final Object targetObject, final Permission permission) {
		boolean hasPermission = true;
		// A null target, or a permission value not listed below, leaves the result true; an
		// unreadable key denies.
		if (targetObject != null) {
			final Class<?> targetObjectClass = targetObject.getClass();
			final String targetObjectClassName = targetObjectClass.getName();
			final Object attributeValue = this.getSecuredObjectKey(targetObject);
			if (attributeValue != null) {
				switch (permission) {
					case READ:
						// The class name is passed as the parent key, so the lookup is
						// "ENTITY-className-key" in the parent-keyed map, without inheritance.
						hasPermission = this.hasReadPermission(SecuredObjectType.ENTITY, attributeValue.toString(), targetObjectClassName);
						break;
					case WRITE:
						hasPermission = this.hasWritePermission(SecuredObjectType.ENTITY, attributeValue.toString(), targetObjectClassName);
						break;
					case ALL:
						// ALL succeeds only if both read and write are granted.
						hasPermission = this.hasReadPermission(SecuredObjectType.ENTITY, attributeValue.toString(), targetObjectClassName)
								&& this.hasWritePermission(SecuredObjectType.ENTITY, attributeValue.toString(), targetObjectClassName);
						break;
					default:
						break;
				}
			} else {
				hasPermission = false;
			}
		}

		return hasPermission;
	}

	/**
	 * Gets the secured object key of an object, read through the getter of the attribute configured for its class
	 * (or "id" by default).
	 *
	 * @param targetObject the target object
	 * @return the key, an empty string if the attribute is null, or null if it can't be read
	 */
	public String getSecuredObjectKey(final Object targetObject) {
		final Class<?> targetObjectClass = targetObject.getClass();
		final String targetObjectClassName = targetObjectClass.getName();
		// The getter comes from the class's entry in permissionProperties, or getId when none
		// exists; e.g. a property value "code" gives getCode.
		String attributeName = "id";
		if (this.permissionProperties.containsKey(targetObjectClassName)) {
			attributeName = this.permissionProperties.getProperty(targetObjectClassName);
		}

		// A missing getter throws NoSuchMethodException, which is ignored, so the method returns
		// null.
		try {
			String getterMethodName = "get" + attributeName.substring(0, 1).toUpperCase() + attributeName.substring(1);
			if (targetObjectClass.getMethod(getterMethodName) != null) {
				final Object attributeValue = targetObject.getClass().getMethod(getterMethodName).invoke(targetObject);
				// A null attribute becomes an empty string, so callers still run the check with ""
				// as key.
				return attributeValue != null ? attributeValue.toString() : "";
			} else {
				return null;
			}
		} catch (final IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException e) {
			// Reflection failures are logged and also yield null.
			logger.error(e.getMessage(), e);
		} catch (final NoSuchMethodException e) {
		}

		return null;
	}

	/**
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the securable object to get read permission from
	 * @param inherits indicates if permission should be gathered also from parents of the secured object
	 * @return true, if read permission
	 */
	public Boolean hasReadPermission(final SecuredObjectType securedObjectType, final String securedObjectKey, final boolean inherits) {
		// A null permission counts as not readable; the write variants below treat it the same
		// way.
		return this.hasPermission(p -> Optional.ofNullable(p)
				.map(Permission::canRead)
				.orElse(false), securedObjectType, securedObjectKey, inherits);
	}

	/**
	 * Checks if has read permission on a secured object.
	 * By default, a read permission can be started from a secured parent found.
	 *
	 * @param securedObject the secured object
	 * @param inherits indicates if permission should be gathered also from parents of the secured object
	 * @return the boolean
	 */
	public Boolean hasReadPermission(final SecuredObject securedObject, final boolean inherits) {
		return this.hasPermission(p -> Optional.ofNullable(p)
				.map(Permission::canRead)
				.orElse(false), securedObject, inherits);
	}

	/**
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the securable object to get read permission from
	 * @param parentSecuredObjectKey the parent securable object to get read permission from
	 * @return true, if read permission
	 */
	public Boolean hasReadPermission(final SecuredObjectType securedObjectType, final String securedObjectKey, final String parentSecuredObjectKey) {
		return this.hasPermission(p -> Optional.ofNullable(p)
				.map(Permission::canRead)
				.orElse(false), securedObjectType, securedObjectKey, parentSecuredObjectKey);
	}

	/**
	 * Returns true if write permission.
	 *
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the securable object to get write permission from
	 * @param inherits indicates if permission should be gathered also from parents of the secured object
	 * @return true, if write permission
	 */
	public Boolean hasWritePermission(final SecuredObjectType securedObjectType, final String securedObjectKey, final boolean inherits) {
		return this.hasPermission(p -> Optional.ofNullable(p)
				.map(Permission::canWrite)
				.orElse(false), securedObjectType, securedObjectKey, inherits);
	}

	/**
	 * Checks if has write permission on a secured object.
	 *
	 * @param securedObject the secured object
	 * @param inherits indicates if permission should be gathered also from parents of the secured object
	 * @return the boolean
	 */
	public Boolean hasWritePermission(final SecuredObject securedObject, final boolean inherits) {
		return this.hasPermission(p -> Optional.ofNullable(p)
						.map(Permission::canWrite)
						.orElse(false), securedObject, inherits);
	}

	/**
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the securable object to get write permission from
	 * @param parentSecuredObjectKey the parent securable object to get write permission from
	 * @return true, if write permission
	 */
	public Boolean hasWritePermission(final SecuredObjectType securedObjectType, final String securedObjectKey, final String parentSecuredObjectKey) {
		return this.hasPermission(p -> Optional.ofNullable(p)
						.map(Permission::canWrite)
						.orElse(false), securedObjectType, securedObjectKey, parentSecuredObjectKey);
	}
	/**
	 * Checks if the current session context has permission by the given check over the given args.
	 *
	 * @param permisionCheck the permision check
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the secured object key
	 * @param parentSecuredObjectKey the parent securable object to get resolve permission from
	 * @return true, if successful
	 */
	public Boolean hasPermission(final Predicate<Permission> permisionCheck, final SecuredObjectType securedObjectType, final String securedObjectKey, final String parentSecuredObjectKey) {
		String flatId = this.createTypeAndParentKeyAndKeyId(securedObjectType, parentSecuredObjectKey, securedObjectKey);
		SecuredObject securedObject = this.securedObjectsByTypeAndParentKeyAndKey.get(flatId);
		if (securedObject != null) {
			// Parent-keyed lookups never inherit from ancestors.
			return this.hasPermission(permisionCheck, securedObject, false);
		}
		// With no secured object for this type, parent and key, the answer is the configured
		// default from SettingsService, not false.
		return this.settingsService.isMissingHasPermission();
	}

	/**
	 * Checks the permission on the secured object of the given type and key; falls back to the configured default
	 * when no such secured object exists.
	 *
	 * @param permisionCheck the permision check
	 * @param securedObjectType the secured object type
	 * @param securedObjectKey the secured object key
	 * @param inherits indicates if permission should be gathered also from parents of the secured object
	 * @return true, if permission
	 */
	private Boolean hasPermission(final Predicate<Permission> permisionCheck, final SecuredObjectType securedObjectType, final String securedObjectKey, final boolean inherits) {
		String flatId = this.createTypeAndKeyId(securedObjectType, securedObjectKey);
		SecuredObject securedObject = this.securedObjectsByTypeAndKey.get(flatId);
		if (securedObject != null) {
			return this.hasPermission(permisionCheck, securedObject, inherits);
		}
		// The same configured default applies when the type and key have no secured object.
		return this.settingsService.isMissingHasPermission();
	}

	/**
	 * Check if has permission
	 *
	 * @param permisionCheck the permision check
	 * @param securedObject secured object
	 * @param inherits indicates if permission should be gathered also from parents of the secured object
	 * @return the boolean
	 */
	private Boolean hasPermission(final Predicate<Permission> permisionCheck, final SecuredObject securedObject, final boolean inherits) {
		// Session permissions are keyed by the secured object's id.
		final Permission permission = this.sessionContext.getPermission(securedObject.getId());
		if (permission != null) {
			return permisionCheck.test(permission);
		} else if (inherits && securedObject.getParent() != null) {
			return this.hasPermission(permisionCheck, securedObject.getParent(), inherits);
		}

		// A secured object with no permission on itself or any checked ancestor is denied, unlike
		// a missing secured object, which gets the configured default.
		return false;
	}

	/**
	 * Save.
	 *
	 * @param securedObject the secured object
	 */
	public void save(final SecuredObject securedObject) {
		this.securedObjectRepository.persist(securedObject);
		this.securedObjectsByTypeAndKey.put(this.createTypeAndKeyId(securedObject.getSecuredObjectType(), securedObject.getSecuredObjectKey()), securedObject);
		if (securedObject.getParent() != null) {
			this.securedObjectsByTypeAndParentKeyAndKey.put(this.createTypeAndParentKeyAndKeyId(securedObject.getSecuredObjectType(), securedObject.getParent().getSecuredObjectKey(), securedObject.getSecuredObjectKey()), securedObject);
		}
	}

	/**
	 * Removes the security from entity.
	 *
	 * @param object the object
	 */
	public void removeSecurityFromEntity(final Object object) {
		String securedObjectKey = this.getSecuredObjectKey(object);
		// Uses the class name as parent key, matching the lookup in hasPermission(Object,
		// Permission).
		SecuredObject securedObject = this.getSecuredObject(SecuredObjectType.ENTITY, object.getClass().getName(), securedObjectKey);
		if (securedObject != null) {
			// Nothing is removed when no matching secured object is in the map.
			this.securedObjectRepository.remove(securedObject);
			this.securedObjectsByTypeAndKey.remove(this.createTypeAndKeyId(SecuredObjectType.ENTITY, securedObjectKey), securedObject);
			this.securedObjectsByTypeAndParentKeyAndKey.remove(this.createTypeAndParentKeyAndKeyId(SecuredObjectType.ENTITY, object.getClass().getName(), securedObjectKey), securedObject);
		}
	}

	/**
	 * Gets the logged or null.
	 *
	 * @return the logged or null
	 */
	public User getCurrentUser() {
		return this.userService.getCurrentUser();
	}
}
