package org.seldania.model.entity;

/**
 * What happened to an entity when its snapshot entry was taken.
 */
public enum SnapshotAction {
	CREATE,
	UPDATE
}
