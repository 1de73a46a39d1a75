package org.seldania.model.snapshot;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.model.entity.Snapshot;
import org.seldania.model.entity.SnapshotEntity;
import org.seldania.model.entity.SnapshotRelationship;

/**
 * One side of a comparison: the snapshot entry (and its snapshot, none for the live entity), the model's data as a
 * JSON tree, the model read from it, and the model's relationships.
 */
public class SnapshotComparisonData {

	private Snapshot snapshot;

	private SnapshotEntity entity;

	private JsonNode modelData;

	private Model model;

	private List<SnapshotRelationship> relationships;

	public Snapshot getSnapshot() {
		return this.snapshot;
	}

	public void setSnapshot(final Snapshot snapshot) {
		this.snapshot = snapshot;
	}

	public SnapshotEntity getEntity() {
		return this.entity;
	}

	public void setEntity(final SnapshotEntity entity) {
		this.entity = entity;
	}

	public JsonNode getModelData() {
		return this.modelData;
	}

	public void setModelData(final JsonNode modelData) {
		this.modelData = modelData;
	}

	public Model getModel() {
		return this.model;
	}

	public void setModel(final Model model) {
		this.model = model;
	}

	public List<SnapshotRelationship> getRelationships() {
		return this.relationships;
	}

	public void setRelationships(final List<SnapshotRelationship> relationships) {
		this.relationships = relationships;
	}
}
