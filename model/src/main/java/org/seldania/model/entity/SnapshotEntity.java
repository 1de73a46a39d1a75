package org.seldania.model.entity;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * One entity's entry in a snapshot: the entity's reference at its version, the action, and the model's basic and
 * embedded attributes as JSON bytes.
 */
@Entity
public class SnapshotEntity {

	@Id
	@GeneratedValue
	private Long id;

	private String snapshotId;

	@Embedded
	private ModelReference entity;

	@Enumerated(EnumType.STRING)
	private SnapshotAction action;

	@Lob
	private byte[] modelData;

	public Long getId() {
		return this.id;
	}

	public String getSnapshotId() {
		return this.snapshotId;
	}

	public void setSnapshotId(final String snapshotId) {
		this.snapshotId = snapshotId;
	}

	public ModelReference getEntity() {
		return this.entity;
	}

	public void setEntity(final ModelReference entity) {
		this.entity = entity;
	}

	public SnapshotAction getAction() {
		return this.action;
	}

	public void setAction(final SnapshotAction action) {
		this.action = action;
	}

	public byte[] getModelData() {
		return this.modelData;
	}

	public void setModelData(final byte[] modelData) {
		this.modelData = modelData;
	}
}
