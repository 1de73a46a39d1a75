/*
 * Turns a live model entity into snapshot rows: generateDynamicSnapshot walks the entity's JPA
 * metamodel, putting plain values into a JSON tree and associations into references, and
 * generateSnapshot stamps that result with the transaction id and action, serialises the tree and
 * persists it, first creating the shared Snapshot header when needed.
 */
package org.seldania.model.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.Attribute;

import org.hibernate.Hibernate;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.entity.Snapshot;
import org.seldania.model.entity.SnapshotAction;
import org.seldania.model.entity.SnapshotEntity;
import org.seldania.model.entity.SnapshotRelationship;
import org.seldania.model.entity.SnapshotRelationship.RelationshipType;
import org.seldania.model.snapshot.SnapshotComparisonData;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

/**
 * Captures model entities: their basic and embedded attributes and element collections as JSON, and their
 * associations as relationships.
 */
@Repository
public class SnapshotGenerator {

	/**
	 * JavaTimeModule lets LocalDateTime and other java.time values serialise instead of failing.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new JavaTimeModule());

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Stores the model's entry, with its relationships, in the transaction's snapshot. When snapshotStored is false
	 * and that snapshot is not stored yet, it is stored here under the username.
	 */
	@Transactional
	public void generateSnapshot(final Model model, final SnapshotAction action, final UUID transactionId, final String username, final boolean snapshotStored) {
		// The header is created at most once per transaction: the lookup by transaction id skips
		// it when an earlier entity of the same transaction already stored it.
		if (!snapshotStored && this.entityManager.find(Snapshot.class, transactionId.toString()) == null) {
			final Snapshot snapshot = new Snapshot();
			snapshot.setId(transactionId.toString());
			snapshot.setUsername(username);
			snapshot.setTimestamp(LocalDateTime.now());
			this.entityManager.persist(snapshot);
		}
		final SnapshotComparisonData data = this.generateDynamicSnapshot(model);
		data.getEntity().setSnapshotId(transactionId.toString());
		data.getEntity().setAction(action);
		try {
			// The tree becomes JSON bytes for the LOB column; a failure turns into an unchecked
			// exception, which rolls the transaction back.
			data.getEntity().setModelData(this.objectMapper.writeValueAsBytes(data.getModelData()));
		} catch (final JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
		// The entry is persisted before its relationships, which point at it through a
		// many-to-one.
		this.entityManager.persist(data.getEntity());
		data.getRelationships().forEach(this.entityManager::persist);
	}

	/**
	 * The data of the live entity, unsaved: an entry with its reference, its attributes as a JSON tree, the entity
	 * itself, and its relationships (ONE for a single reference, MANY per element of a collection).
	 */
	public SnapshotComparisonData generateDynamicSnapshot(final Model model) {
		// Unproxied so the metamodel lookup and reflection see the real entity class and its
		// fields, not the proxy's.
		final Model entity = (Model) Hibernate.unproxy(model);
		final SnapshotEntity snapshotEntity = new SnapshotEntity();
		snapshotEntity.setEntity(this.createReference(entity));
		final ObjectNode modelData = this.objectMapper.createObjectNode();
		final List<SnapshotRelationship> relationships = new ArrayList<>();

		for (final Attribute<?, ?> attribute : this.entityManager.getMetamodel().entity(entity.getClass()).getAttributes()) {
			final Object value = this.getValue(entity, attribute.getJavaMember());
			switch (attribute.getPersistentAttributeType()) {
			case BASIC:
			case EMBEDDED:
			case ELEMENT_COLLECTION:
				// Basic, embedded and element-collection values are copied into the tree; a null
				// value ends up as a JSON null under its name.
				modelData.set(attribute.getName(), this.objectMapper.valueToTree(value));
				break;
			case MANY_TO_ONE:
			case ONE_TO_ONE:
				// A null single reference leaves no relationship, so the snapshot records its
				// absence only by the missing row.
				if (value != null) {
					relationships.add(new SnapshotRelationship(snapshotEntity, attribute.getName(), RelationshipType.ONE, this.createReference(value)));
				}
				break;
			case ONE_TO_MANY:
			case MANY_TO_MANY:
				if (value != null) {
					// One MANY row per element: a user with roles A and B gives two rows named
					// roles, and an empty collection gives none.
					for (final Object element : (Collection<?>) value) {
						relationships.add(new SnapshotRelationship(snapshotEntity, attribute.getName(), RelationshipType.MANY, this.createReference(element)));
					}
				}
				break;
			// Any other attribute type is not captured.
			default:
				break;
			}
		}

		final SnapshotComparisonData data = new SnapshotComparisonData();
		data.setEntity(snapshotEntity);
		data.setModelData(modelData);
		data.setModel(entity);
		data.setRelationships(relationships);
		return data;
	}

	private ModelReference createReference(final Object entity) {
		final Model model = (Model) Hibernate.unproxy(entity);
		// The version is taken as it stands at capture; SnapshotRepository matches entries and
		// relationships by these three values.
		return new ModelReference(model.getClass().getName(), model.getId(), model.getVersion());
	}

	private Object getValue(final Object entity, final Member member) {
		// JPA may expose an attribute as a field or a getter; either is made accessible so private
		// members can be read.
		if (member instanceof final Field field) {
			ReflectionUtils.makeAccessible(field);
			return ReflectionUtils.getField(field, entity);
		}
		ReflectionUtils.makeAccessible((Method) member);
		return ReflectionUtils.invokeMethod((Method) member, entity);
	}
}
