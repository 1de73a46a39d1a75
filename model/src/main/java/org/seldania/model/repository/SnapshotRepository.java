/*
 * Answers snapshot questions with JPQL: each version query joins SnapshotEntity to Snapshot on the
 * shared id string, filters by model class name and id, then appends its own condition and order
 * through createVersionQuery, building SnapshotVersion objects from each pair; relationships are
 * found by the full class, id and version reference.
 */
package org.seldania.model.repository;

import java.util.List;

import javax.persistence.TypedQuery;

import org.seldania.model.entity.Model;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.entity.Snapshot;
import org.seldania.model.entity.SnapshotRelationship;
import org.seldania.model.snapshot.ModelReferenceWithSnapshot;
import org.seldania.model.snapshot.SnapshotVersion;
import org.springframework.stereotype.Repository;

/**
 * Reads snapshots, the stored versions of model entities and their relationships.
 */
@Repository
public class SnapshotRepository extends BasicModelEntityRepository<Snapshot, String> {

	/**
	 * A theta join, since SnapshotEntity holds the snapshot id as a plain string rather than an
	 * association; the text ends in a condition so callers can append AND or ORDER BY.
	 */
	private static final String VERSIONS = "SELECT NEW org.seldania.model.snapshot.SnapshotVersion(s, se) FROM SnapshotEntity se, Snapshot s"
			+ " WHERE s.id = se.snapshotId AND se.entity.modelClassName = :modelClassName AND se.entity.modelId = :modelId";

	public SnapshotRepository() {
		super(Snapshot.class);
	}

	/**
	 * The stored versions of one entity, newest first.
	 */
	public List<SnapshotVersion> findSnapshotEntities(final String modelClassName, final Long modelId) {
		// Entry id breaks ties between snapshots with equal timestamps.
		return this.createVersionQuery(modelClassName, modelId, " ORDER BY s.timestamp DESC, se.id DESC").getResultList();
	}

	/**
	 * The newest stored version at the reference's model version, or null.
	 */
	public SnapshotVersion findSnapshotEntity(final ModelReference modelReference) {
		// Several entries can carry the same model version; ordering by entry id descending and
		// taking the first returns the one with the highest entry id.
		return this.createVersionQuery(modelReference.getModelClassName(), modelReference.getModelId(), " AND se.entity.modelVersion = :modelVersion ORDER BY se.id DESC")
				.setParameter("modelVersion", modelReference.getModelVersion())
				.getResultStream().findFirst().orElse(null);
	}

	/**
	 * The version stored in the reference's snapshot, or null.
	 */
	public SnapshotVersion findSnapshotEntity(final ModelReferenceWithSnapshot modelReference) {
		return this.createVersionQuery(modelReference.getModelClassName(), modelReference.getModelId(), " AND s.id = :snapshotId")
				.setParameter("snapshotId", modelReference.getSnapshot().getId())
				.getResultStream().findFirst().orElse(null);
	}

	/**
	 * The live entity of the named class, or null.
	 */
	public Model findModelEntity(final String modelClassName, final Long modelId) {
		try {
			// Class.forName loads the stored class name; a loaded class that is not an entity
			// makes find throw IllegalArgumentException as well.
			return (Model) this.entityManager.find(Class.forName(modelClassName), modelId);
		} catch (final ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The relationships stored for the entity at the reference's class, id and version.
	 */
	public List<SnapshotRelationship> findSnapshotRelationships(final ModelReference modelReference) {
		// Matches by version rather than by snapshot, so when several entries share that version
		// their relationships all come back together.
		return this.entityManager
				.createQuery("SELECT r FROM SnapshotRelationship r WHERE r.snapshotEntity.entity.modelClassName = :modelClassName"
						+ " AND r.snapshotEntity.entity.modelId = :modelId AND r.snapshotEntity.entity.modelVersion = :modelVersion ORDER BY r.id", SnapshotRelationship.class)
				.setParameter("modelClassName", modelReference.getModelClassName())
				.setParameter("modelId", modelReference.getModelId())
				.setParameter("modelVersion", modelReference.getModelVersion())
				.getResultList();
	}

	private TypedQuery<SnapshotVersion> createVersionQuery(final String modelClassName, final Long modelId, final String rest) {
		return this.entityManager.createQuery(VERSIONS + rest, SnapshotVersion.class)
				.setParameter("modelClassName", modelClassName)
				.setParameter("modelId", modelId);
	}
}
