package org.seldania.model.snapshot;

import org.seldania.model.entity.ModelReference;
import org.seldania.model.entity.Snapshot;
import org.seldania.model.entity.SnapshotEntity;

/**
 * A stored version of a model entity: its snapshot entry and the snapshot holding it. Without a snapshot it stands
 * for the live entity.
 */
public class SnapshotVersion {

	private Snapshot snapshot;

	private SnapshotEntity snapshotEntity;

	public SnapshotVersion() {
	}

	public SnapshotVersion(final Snapshot snapshot, final SnapshotEntity snapshotEntity) {
		this.snapshot = snapshot;
		this.snapshotEntity = snapshotEntity;
	}

	public Snapshot getSnapshot() {
		return this.snapshot;
	}

	public SnapshotEntity getSnapshotEntity() {
		return this.snapshotEntity;
	}

	public void setSnapshotEntity(final SnapshotEntity snapshotEntity) {
		this.snapshotEntity = snapshotEntity;
	}

	/**
	 * The reference of the entity at this version.
	 */
	public ModelReference getEntity() {
		return this.snapshotEntity.getEntity();
	}
}
