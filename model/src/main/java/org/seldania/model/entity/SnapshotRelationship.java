package org.seldania.model.entity;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * An association of a snapshot entry's entity: the attribute's name and the entity it points at; a collection gives
 * one MANY relationship per element.
 */
@Entity
public class SnapshotRelationship {

	public enum RelationshipType {
		ONE,
		MANY
	}

	@Id
	@GeneratedValue
	private Long id;

	@ManyToOne
	private SnapshotEntity snapshotEntity;

	private String name;

	@Enumerated(EnumType.STRING)
	private RelationshipType type;

	@Embedded
	private ModelReference target;

	public SnapshotRelationship() {
	}

	public SnapshotRelationship(final SnapshotEntity snapshotEntity, final String name, final RelationshipType type, final ModelReference target) {
		this.snapshotEntity = snapshotEntity;
		this.name = name;
		this.type = type;
		this.target = target;
	}

	public String getName() {
		return this.name;
	}

	public RelationshipType getType() {
		return this.type;
	}

	public ModelReference getTarget() {
		return this.target;
	}
}
