package org.seldania.model.enums;

/**
 * The kind of thing a secured object protects.
 */
public enum SecuredObjectType {
	ENTITY
}
