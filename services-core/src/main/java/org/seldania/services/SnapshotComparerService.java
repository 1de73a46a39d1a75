/*
 * Builds attribute-by-attribute comparisons between two versions of a persisted model, where a
 * version is either a stored snapshot or the live entity. The public entry points resolve the two
 * sides into SnapshotVersion objects, and compareVersions turns each into SnapshotComparisonData.
 * calculateComparisonResult then gathers attribute names from both sides and drops hidden ones. It
 * classifies each remaining name by its field and data, and adds one comparison attribute per
 * name. Values are read reflectively from a deserialized model where one exists, and from the raw
 * JSON tree otherwise. When the right side is missing, the whole comparison is reported as NEW.
 */
package org.seldania.services;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.Embedded;

import org.apache.commons.lang3.StringUtils;
import org.seldania.model.annotation.SnapshotHiddenField;
import org.seldania.model.annotation.SnapshotJsonEmbedded;
import org.seldania.model.converter.CustomSnapshotConverter;
import org.seldania.model.entity.LocalizedModel;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.entity.SnapshotEntity;
import org.seldania.model.entity.SnapshotRelationship;
import org.seldania.model.entity.SnapshotRelationship.RelationshipType;
import org.seldania.model.repository.SnapshotGenerator;
import org.seldania.model.repository.SnapshotRepository;
import org.seldania.model.snapshot.ModelReferenceWithSnapshot;
import org.seldania.model.snapshot.SnapshotComparison;
import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotComparisonAttribute.AttributeType;
import org.seldania.model.snapshot.SnapshotComparisonCollectionAttribute;
import org.seldania.model.snapshot.SnapshotComparisonData;
import org.seldania.model.snapshot.SnapshotComparisonEmbeddedAttribute;
import org.seldania.model.snapshot.SnapshotComparisonEmbeddedComplexAttribute;
import org.seldania.model.snapshot.SnapshotComparisonModelAttribute;
import org.seldania.model.snapshot.SnapshotComparisonSimpleAttribute;
import org.seldania.model.snapshot.SnapshotVersion;
import org.seldania.services.impl.LocalizedObjectService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ReflectionUtils;

/**
 * Every public method runs inside a read-only transaction, so the repository reads made while
 * building one comparison share that transaction.
 */
@Service
@Transactional(readOnly = true)
public class SnapshotComparerService {
	private static final Logger logger = LoggerFactory.getLogger(SnapshotComparerService.class);

	@Autowired
	private SnapshotRepository repository;

	/**
	 * Optional bean, used only by getCurrentData. Comparisons that involve the live entity need
	 * it, while comparisons between two stored snapshots do not.
	 */
	@Autowired(required = false)
	private SnapshotGenerator snapshotGenerator;

	@Autowired
	private LocalizedObjectService localizedObjectService;

	/**
	 * Both formatters write day/month/four-digit year, and the second adds 24-hour time. Both are
	 * immutable and shared by every call.
	 */
	private final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	private final DateTimeFormatter datetimeFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	/**
	 * The java.time module lets snapshot JSON holding LocalDate or LocalDateTime values be read
	 * back into model classes and embedded field types.
	 */
	private final ObjectMapper objectMapper = new ObjectMapper().registerModule(new JavaTimeModule());

	/**
	 * Uses the fully qualified class name, the same form that removeSnapshotHiddenFields and
	 * getComparisonClass later pass to Class.forName.
	 */
	public <T extends Model> List<SnapshotVersion> getVersions(final Class<T> modelClass, final Long modelId) {
		return this.getVersions(modelClass.getName(), modelId);
	}


	public List<SnapshotVersion> getVersions(final String modelClassName, final Long modelId) {
		return this.repository.findSnapshotEntities(modelClassName, modelId);
	}


	public <T extends Model> SnapshotComparison compareWithLatestVersion(final Class<T> modelClass, final Long modelId, final Locale locale) {
		return this.compareWithLatestVersion(modelClass.getName(), modelId, locale);
	}


	public SnapshotComparison compareWithLatestVersion(final String modelClassName, final Long modelId, final Locale locale) {
		final List<SnapshotVersion> versions = this.getVersions(modelClassName, modelId);
		// The current side carries only the class name and id, with no snapshot, so its data is
		// built later from the live database row.
		final SnapshotVersion currentVersion = this.getCurrentVersion(modelClassName, modelId);
		SnapshotVersion latestVersion = null;
		// The first listed version is the one compared. With no stored versions, the right side
		// stays null and the result is NEW.
		if(!versions.isEmpty()) {
			latestVersion = versions.get(0);
		}

		return this.compareVersions(currentVersion, latestVersion, locale);
	}


	public <T extends Model> SnapshotComparison compareWithVersion(final Class<T> modelClass, final Long modelId, final Long selectedVersion, final Locale locale) {
		return this.compareWithVersion(modelClass.getName(), modelId, selectedVersion, locale);
	}


	public SnapshotComparison compareWithVersion(final String modelClassName, final Long modelId, final Long selectedVersion, final Locale locale) {
		final List<SnapshotVersion> versions = this.getVersions(modelClassName, modelId);
		final SnapshotVersion currentVersion = this.getCurrentVersion(modelClassName, modelId);
		// Versions are matched on their model version number. If none matches, the right side is
		// null and the comparison reports NEW.
		final SnapshotVersion otherVersion = versions.stream().filter(version -> version.getEntity().getModelVersion().equals(selectedVersion) ).findAny().orElse(null);

		return this.compareVersions(currentVersion, otherVersion, locale);
	}


	/**
	 * Either reference may be null, which leaves that side empty, and a null right reference makes
	 * the result NEW. Each reference is resolved on its own, through a stored snapshot, a specific
	 * version or the live entity.
	 */
	public SnapshotComparison compareEntities(final ModelReference left, final ModelReference right, final Locale locale) {
		final SnapshotVersion leftVersion = this.getSnapshotVersion(left, locale);
		final SnapshotVersion rightVersion = this.getSnapshotVersion(right, locale);

		return this.compareVersions(leftVersion, rightVersion, locale);
	}


	private SnapshotVersion getSnapshotVersion(final ModelReference modelReference, final Locale locale) {
		SnapshotVersion snapshotVersion = null;

		if(modelReference != null) {
			// The snapshot on the reference is replaced by a fresh load by id before the lookup,
			// so the caller's object is changed as a side effect.
			if(modelReference instanceof final ModelReferenceWithSnapshot modelReferenceWithSnapshot) {
				modelReferenceWithSnapshot.setSnapshot(this.repository.findById(modelReferenceWithSnapshot.getSnapshot().getId()));
				snapshotVersion = this.repository.findSnapshotEntity(modelReferenceWithSnapshot);
			} else {
				// Without a model version the reference means the live entity. With one, the
				// stored snapshot entity for that version is looked up.
				if(modelReference.getModelVersion() == null) {
					snapshotVersion = this.getCurrentVersion(modelReference);
				} else {
					snapshotVersion = this.repository.findSnapshotEntity(modelReference);
				}
			}

		}

		return snapshotVersion;
	}


	private SnapshotVersion getCurrentVersion(final String modelClassName, final Long modelId) {
		final ModelReference modelReference = new ModelReference();
		modelReference.setModelClassName(modelClassName);
		modelReference.setModelId(modelId);

		return this.getCurrentVersion(modelReference);
	}


	/**
	 * Wraps the reference in a new SnapshotEntity and leaves the snapshot unset.
	 * createSnapshotComparisonData then treats this version as a request for live data.
	 */
	private SnapshotVersion getCurrentVersion(final ModelReference modelReference) {
		final SnapshotVersion version = new SnapshotVersion();
		version.setSnapshotEntity(new SnapshotEntity());
		version.getSnapshotEntity().setEntity(modelReference);

		return version;
	}

	/**
	 * Loads the entity by class name and id and asks the generator to build snapshot data on the
	 * fly, so the live side is handled like a stored one.
	 */
	private SnapshotComparisonData getCurrentData(final ModelReference modelReference) {
		final Model model = this.repository.findModelEntity(modelReference.getModelClassName(), modelReference.getModelId());
		return this.snapshotGenerator.generateDynamicSnapshot(model);
	}


	private SnapshotComparison compareVersions(final SnapshotVersion currentVersion, final SnapshotVersion otherVersion, final Locale locale) {
		logger.debug("comparing versions: currentVersion = {}, otherVersion = {}", Optional.ofNullable(currentVersion).map(SnapshotVersion::getEntity).orElse(null), Optional.ofNullable(otherVersion).map(SnapshotVersion::getEntity).orElse(null));
		final SnapshotComparison comparison = new SnapshotComparison();
		// Argument order fixes the sides: the current or first reference becomes left, and a null
		// right marks the whole comparison NEW.
		comparison.setLeft(this.createSnapshotComparisonData(currentVersion));
		comparison.setRight(this.createSnapshotComparisonData(otherVersion));

		this.calculateComparisonResult(comparison, locale);

		return comparison;
	}


	private void calculateComparisonResult(final SnapshotComparison comparison, final Locale locale) {
		// Starts as EQUAL and turns MODIFIED once any kept attribute reports another result.
		// Attributes returned as null are neither counted nor added. Example: three names giving
		// EQUAL, null and MODIFIED yield two attributes and the result MODIFIED.
		SnapshotComparison.Result globalResult = SnapshotComparison.Result.EQUAL;

		SnapshotComparisonAttribute<?> attribute = null;
		final Collection<String> attributeNames = this.getAttributeNames(comparison);
		for(final String attributeName : attributeNames) {
			attribute = this.getAttributeComparison(comparison, attributeName, locale);
			if(attribute != null) {
				if(attribute.getResult() != SnapshotComparison.Result.EQUAL) {
					globalResult = SnapshotComparison.Result.MODIFIED;
				}

				comparison.getAttributes().add(attribute);
			}
		}

		// A missing right side overrides whatever the attributes reported, so a comparison with
		// nothing on the right is always NEW.
		if(comparison.getRight() == null) {
			comparison.setResult(SnapshotComparison.Result.NEW);
		} else {
			comparison.setResult(globalResult);
		}

	}


	private Collection<String> getAttributeNames(final SnapshotComparison comparison) {
		// The TreeSet merges a name found on both sides into one entry and keeps names in
		// alphabetical order, which becomes the order of attributes in the result. Relationship
		// names are added alongside JSON keys because relationships are held apart from the model
		// data.
		final Set<String> attributeNames = new TreeSet<>();

		attributeNames.addAll(this.getAttributeNamesFromModelData(comparison.getLeft()));
		attributeNames.addAll(this.getAttributeNamesFromModelData(comparison.getRight()));
		attributeNames.addAll(this.getAttributeNamesFromRelationships(comparison.getLeft()));
		attributeNames.addAll(this.getAttributeNamesFromRelationships(comparison.getRight()));

		this.removeSnapshotHiddenFields(attributeNames, comparison);

		return attributeNames;
	}



	private void removeSnapshotHiddenFields(final Set<String> attributeNames, final SnapshotComparison comparison) {
		final SnapshotComparisonData comparisonData = this.getComparisonData(comparison);

		final ModelReference modelReference = comparisonData.getEntity().getEntity();
		// When the chosen side has no entity reference, every name is kept unfiltered.
		if (modelReference == null) {
			return;
		}
		try {
			// A name survives only if it matches a field on the named class, inherited fields
			// included, and that field lacks SnapshotHiddenField. JSON keys or relationship names
			// with no such field are dropped too. A class that can't be loaded ends the comparison
			// with IllegalStateException.
			final Class<?> clazz = Class.forName(modelReference.getModelClassName());
			final Set<String> snapshotFields = attributeNames.stream()
					.filter(item -> this.isSnapshotShownField(clazz, item))
					.collect(Collectors.toSet());
			// The set is refilled in place because the caller returns this same TreeSet, which
			// keeps its sorting.
			attributeNames.clear();
			attributeNames.addAll(snapshotFields);
		} catch (final Exception e) {
			throw new IllegalStateException("Can't read the fields of " + modelReference.getModelClassName(), e);
		}

	}



	private boolean isSnapshotShownField(final Class<?> clazz, final String fieldName) {
		final Field field = ReflectionUtils.findField(clazz, fieldName);
		if (field == null) {
			return false;
		}
		return !field.isAnnotationPresent(SnapshotHiddenField.class);
	}

	private List<String> getAttributeNamesFromModelData(final SnapshotComparisonData comparisonData) {
		final List<String> attributeNames = new ArrayList<>();

		if(comparisonData != null) {
			// Only top-level keys of the JSON object are listed, so a nested object contributes a
			// single name.
			comparisonData.getModelData().fieldNames().forEachRemaining(attributeNames::add);
		}

		return attributeNames;
	}


	private List<String> getAttributeNamesFromRelationships(final SnapshotComparisonData comparisonData) {
		final List<String> attributeNames = new ArrayList<>();

		if(comparisonData != null) {
			// A collection relationship holds one entry per target under the same name. The
			// repeats collapse later in the TreeSet.
			for(final SnapshotRelationship relationship : comparisonData.getRelationships()) {
				attributeNames.add(relationship.getName());
			}

		}
		return attributeNames;
	}


	private SnapshotComparisonAttribute<?> getAttributeComparison(final SnapshotComparison comparison, final String attributeName, final Locale locale) {
		// The display name depends only on which side's data is chosen, not on the attribute type.
		final SnapshotComparisonAttribute.AttributeType attributeType = this.getAttributeType(comparison, attributeName);
		final String fullAttributeName = this.getFullAttributeName(comparison, attributeName);

		switch (attributeType) {
		case EMBEDDED: {
			final Object valueLeft = this.getEmbeddedValue(comparison.getLeft(), attributeName);
			final Object valueRight = this.getEmbeddedValue(comparison.getRight(), attributeName);

			// An embedded value absent on both sides yields no attribute at all.
			if (valueLeft == null && valueRight == null) {
				break;
			}
			final Field field = this.getField(comparison, attributeName);
			final SnapshotJsonEmbedded snapshotJsonEmbeddedAnnotation = field.getAnnotation(SnapshotJsonEmbedded.class);
			if (snapshotJsonEmbeddedAnnotation != null) {
				CustomSnapshotConverter customSnapshotConverter = null;
				try {
					// The converter named in the annotation is created through its no-argument
					// constructor. If that fails, the attribute is left out of the comparison
					// rather than aborting it.
					customSnapshotConverter = snapshotJsonEmbeddedAnnotation.converter().newInstance();
				} catch (final Exception e) {
					return null;
				}
				final SnapshotComparisonEmbeddedComplexAttribute attribute = new SnapshotComparisonEmbeddedComplexAttribute();
				attribute.setName(fullAttributeName);
				// The attribute's own result is first set from the raw values. Then the converter
				// builds the children and is handed the attribute to settle its result, so these
				// three calls keep this order.
				attribute.calculateResult(valueLeft, valueRight);
				attribute.setChildren(customSnapshotConverter.compareEmbeddedComplexValues(valueLeft, valueRight, locale));
				customSnapshotConverter.calculateEmbeddedAttributeResult(attribute);
				return attribute;
			} else {
				final SnapshotComparisonEmbeddedAttribute attribute = new SnapshotComparisonEmbeddedAttribute();
				attribute.setName(fullAttributeName);
				attribute.setValueLeft(valueLeft);
				attribute.setValueRight(valueRight);
				// Children compare the two embedded objects field by field through reflection,
				// with each field rendered as a display string.
				attribute.setChildren(this.compareEmbeddedValues(attribute.getValueLeft(), attribute.getValueRight(), locale));
				attribute.calculateEmbeddedAttributeResult();

				return attribute;
			}
		}

		case SIMPLE: {
			// Both values are display strings, read from the deserialized model when possible and
			// from the JSON otherwise. A missing side gives null.
			final SnapshotComparisonSimpleAttribute simpleAttribute = new SnapshotComparisonSimpleAttribute();
			simpleAttribute.setName(fullAttributeName);
			simpleAttribute.setValueLeft(this.getAttributeValue(comparison.getLeft(), attributeName, locale));
			simpleAttribute.setValueRight(this.getAttributeValue(comparison.getRight(), attributeName, locale));

			return simpleAttribute;
		}
		case TRANSLATED: {
			// Built exactly like SIMPLE. Only the type marker differs, and it is chosen for
			// boolean fields.
			final SnapshotComparisonSimpleAttribute translatedAttribute = new SnapshotComparisonSimpleAttribute();
			translatedAttribute.setType(AttributeType.TRANSLATED);
			translatedAttribute.setName(fullAttributeName);
			translatedAttribute.setValueLeft(this.getAttributeValue(comparison.getLeft(), attributeName, locale));
			translatedAttribute.setValueRight(this.getAttributeValue(comparison.getRight(), attributeName, locale));

			return translatedAttribute;
		}
		case MODEL: {
			// A single related entity: each side's value is a relationship target with this name,
			// or null.
			final SnapshotComparisonModelAttribute relationshipAttribute = new SnapshotComparisonModelAttribute();
			relationshipAttribute.setName(fullAttributeName);
			relationshipAttribute.setValueLeft(this.getRelationshipValue(comparison.getLeft(), attributeName));
			relationshipAttribute.setValueRight(this.getRelationshipValue(comparison.getRight(), attributeName));

			return relationshipAttribute;
		}
		case COLLECTION: {
			// Targets come sorted by their text form, and the children pair them up by class name
			// and id.
			final SnapshotComparisonCollectionAttribute collectionAttribute = new SnapshotComparisonCollectionAttribute();
			collectionAttribute.setName(fullAttributeName);
			collectionAttribute.setValueLeft(this.getRelationshipValues(comparison.getLeft(), attributeName));
			collectionAttribute.setValueRight(this.getRelationshipValues(comparison.getRight(), attributeName));
			collectionAttribute.setChildren(this.compareCollections(collectionAttribute));

			return collectionAttribute;
		}
		case LOCALIZED_STRING: {
			final LocalizedString localizedStringLeft = this.getLocalizedStringValue(comparison.getLeft(), attributeName);
			final LocalizedString localizedStringRight = this.getLocalizedStringValue(comparison.getRight(), attributeName);
			final SnapshotComparisonEmbeddedAttribute localizedAttribute = new SnapshotComparisonEmbeddedAttribute();
			localizedAttribute.setName(fullAttributeName);
			// The parent values come from LocalizedObjectService, while the children list each
			// language's text separately under lang.<code> names.
			localizedAttribute.setValueLeft(Optional.ofNullable(localizedStringLeft).map(ls -> this.localizedObjectService.getValue(ls)).orElse(null));
			localizedAttribute.setValueRight(Optional.ofNullable(localizedStringRight).map(ls -> this.localizedObjectService.getValue(ls)).orElse(null));
			localizedAttribute.setChildren(this.compareLocalizedValues(localizedStringLeft, localizedStringRight));
			localizedAttribute.calculateEmbeddedAttributeResult();

			return localizedAttribute;
		}
		case LOCALIZED_MODEL: {
			final LocalizedModel<?> localizedModelLeft = this.getLocalizedModelValue(comparison.getLeft(), attributeName);
			final LocalizedModel<?> localizedModelRight = this.getLocalizedModelValue(comparison.getRight(), attributeName);
		}
		}

		return null;
	}


	/**
	 * Prefers the field value of the deserialized model. With no model, Jackson converts the JSON
	 * subtree under the name into the field's declared type. Access or conversion problems are
	 * printed and give null, as does a missing side.
	 */
	private Object getEmbeddedValue(final SnapshotComparisonData comparisonData, final String attributeName) {
		if(comparisonData == null) {
			return null;
		}

		final Model model = comparisonData.getModel();

		final Field field = this.getField(comparisonData, attributeName);
		// setAccessible lets private fields be read.
		field.setAccessible(true);
		try {
			if(model != null) {
				return field.get(model);
			}
			return this.objectMapper.convertValue(comparisonData.getModelData().get(attributeName), field.getType());
		} catch (final IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Uses the same read path as getEmbeddedValue. Callers reach it only for fields whose declared
	 * type is exactly LocalizedString, so the casts hold.
	 */
	protected LocalizedString getLocalizedStringValue(final SnapshotComparisonData comparisonData, final String attributeName) {
		if(comparisonData == null) {
			return null;
		}

		final Model model = comparisonData.getModel();
		final Field field = this.getField(comparisonData, attributeName);
		field.setAccessible(true);
		try {
			if(model != null) {
				return (LocalizedString) field.get(model);
			}
			return (LocalizedString) this.objectMapper.convertValue(comparisonData.getModelData().get(attributeName), field.getType());
		} catch (final IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Mirrors getLocalizedStringValue, for fields declared exactly as LocalizedModel.
	 */
	protected LocalizedModel<?> getLocalizedModelValue(final SnapshotComparisonData comparisonData, final String attributeName) {
		if(comparisonData == null) {
			return null;
		}

		final Model model = comparisonData.getModel();
		final Field field = this.getField(comparisonData, attributeName);
		field.setAccessible(true);
		try {
			if(model != null) {
				return (LocalizedModel<?>) field.get(model);
			}
			return (LocalizedModel<?>) this.objectMapper.convertValue(comparisonData.getModelData().get(attributeName), field.getType());
		} catch (final IllegalArgumentException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Returns null when both objects are null. Otherwise it returns one entry per field name,
	 * sorted by the TreeMap. Fields are taken from the left object's class and then the right
	 * object's class, so a field on only one side gets a single value.
	 */
	private List<SnapshotComparisonSimpleAttribute> compareEmbeddedValues(final Object valueLeft, final Object valueRight, final Locale locale) {
		if(valueLeft == null && valueRight == null) {
			return null;
		}

		final Map<String, SnapshotComparisonSimpleAttribute> embeddedAttributes = new TreeMap<>();

		if(valueLeft != null) {
			ReflectionUtils.doWithFields(valueLeft.getClass(), field -> {
				final String fieldName = field.getName();
				// A null field already reads as an empty string, so this check drops only values
				// whose text form is null.
				final String value = SnapshotComparerService.this.getAttributeValue(valueLeft, field, locale);
				if(value != null) {
					final SnapshotComparisonSimpleAttribute attribute = new SnapshotComparisonSimpleAttribute();
					attribute.setName(fieldName);
					if(SnapshotComparerService.this.isTranslatedAttribute(field, fieldName)) {
						attribute.setType(AttributeType.TRANSLATED);
					}
					attribute.setValueLeft(value);
					embeddedAttributes.put(fieldName, attribute);
				}
			});
		}

		if(valueRight != null) {
			ReflectionUtils.doWithFields(valueRight.getClass(), field -> {
				final String fieldName = field.getName();
				final String value = SnapshotComparerService.this.getAttributeValue(valueRight, field, locale);
				if(value != null) {
					final SnapshotComparisonSimpleAttribute attribute;
					// A name already added from the left gets its right value on the same entry,
					// so both sides line up. A new entry here has no left value.
					if(embeddedAttributes.containsKey(fieldName)) {
						attribute = embeddedAttributes.get(fieldName);
					} else {
						attribute = new SnapshotComparisonSimpleAttribute();
						if(SnapshotComparerService.this.isTranslatedAttribute(field, fieldName)) {
							attribute.setType(AttributeType.TRANSLATED);
						}
						attribute.setName(fieldName);
						embeddedAttributes.put(fieldName, attribute);
					}

					attribute.setValueRight(value);
				}
			});
		}

		return new ArrayList<>(embeddedAttributes.values());
	}


	/**
	 * Each language code becomes an entry named lang.<code>. Example: left {en, fr} and right {en,
	 * de} give lang.de with right only, lang.en with both, and lang.fr with left only, in that key
	 * order.
	 */
	protected List<SnapshotComparisonSimpleAttribute> compareLocalizedValues(final LocalizedString valueLeft, final LocalizedString valueRight) {
		if(valueLeft == null && valueRight == null) {
			return null;
		}

		final Map<String, SnapshotComparisonSimpleAttribute> languages = new TreeMap<>();

		if(valueLeft != null) {
			valueLeft.getLanguageCodes().forEach(language -> {
				final String fieldName = String.format("lang.%s", language);
				// A code whose text is null is skipped, so it counts as absent on that side.
				final String value = valueLeft.get(language);
				if(value != null) {
					final SnapshotComparisonSimpleAttribute attribute = new SnapshotComparisonSimpleAttribute();
					attribute.setName(fieldName);
					attribute.setValueLeft(value);
					languages.put(fieldName, attribute);
				}
			});
		}

		if(valueRight != null) {
			valueRight.getLanguageCodes().forEach(language -> {
				final String fieldName = String.format("lang.%s", language);
				final String value = valueRight.get(language);
				if(value != null) {
					final SnapshotComparisonSimpleAttribute attribute;
					if(languages.containsKey(fieldName)) {
						attribute = languages.get(fieldName);
					} else {
						attribute = new SnapshotComparisonSimpleAttribute();
						attribute.setName(fieldName);
						languages.put(fieldName, attribute);
					}

					attribute.setValueRight(value);
				}
			});
		}

		return new ArrayList<>(languages.values());
	}


	/**
	 * Numbering runs across both passes. Left references take [1] to [n] in their listed order,
	 * each paired with the right reference of the same class and id, and then right-only
	 * references continue the count. Example: left A1, B2 and right B2, C3 give [1] A1/-, [2]
	 * B2/B2, [3] -/C3.
	 */
	private List<SnapshotComparisonModelAttribute> compareCollections(final SnapshotComparisonCollectionAttribute comparedAttribute) {
		final List<ModelReference> valueLeft = comparedAttribute.getValueLeft();
		final List<ModelReference> valueRight = comparedAttribute.getValueRight();

		int index = 1;

		final List<SnapshotComparisonModelAttribute> comparison = new ArrayList<>();

		if(valueLeft != null) {
			for(final ModelReference modelReference : valueLeft) {
				final SnapshotComparisonModelAttribute attribute = new SnapshotComparisonModelAttribute();
				attribute.setName(String.format("[%d]", index++));
				attribute.setValueLeft(modelReference);
				if(valueRight != null) {
					// Matching ignores the model version, so the same entity at two versions pairs
					// up as one child.
					final ModelReference referenceContainedInRight = this.getContainedModelReference(valueRight, modelReference);
					if (referenceContainedInRight != null) {
						attribute.setValueRight(referenceContainedInRight);
					}
				}

				comparison.add(attribute);
			}
		}

		if(valueRight != null) {
			for(final ModelReference modelReference : valueRight) {
				// Right references already paired in the left pass are skipped so each appears
				// once.
				if(valueLeft != null && this.getContainedModelReference(valueLeft, modelReference) != null) {
					continue;
				}

				final SnapshotComparisonModelAttribute attribute = new SnapshotComparisonModelAttribute();
				attribute.setName(String.format("[%d]", index++));
				attribute.setValueRight(modelReference);
				comparison.add(attribute);
			}
		}

		return comparison;
	}


	/**
	 * Linear scan that returns the first item with an equal class name and id, or null. If the
	 * list repeats a reference, only the first copy is ever paired.
	 */
	private ModelReference getContainedModelReference(final List<ModelReference> list, final ModelReference modelReference) {
		for(final ModelReference item : list) {
			if(item.getModelClassName().equals(modelReference.getModelClassName()) && item.getModelId().equals(modelReference.getModelId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * TRANSLATED is decided only by the field's declared type, boolean or Boolean.
	 */
	private boolean isTranslatedAttribute(final Field field, final String attributeName) {
		final boolean mustBeTranslated =
				boolean.class.equals(field.getType()) ||
				Boolean.class.equals(field.getType());
		return mustBeTranslated;
	}


	/**
	 * Uses exact type equality, so a field declared as a subtype or supertype does not count. The
	 * same holds for the LocalizedModel check below.
	 */
	private boolean isLocalizedStringAttribute(final Field field, final String attributeName) {
		return LocalizedString.class.equals(field.getType());
	}

	private boolean isLocalizedModelAttribute(final Field field, final String attributeName) {
		return LocalizedModel.class.equals(field.getType());
	}


	/**
	 * Either side may hold the relationship, e.g. a reference that is set in one version only.
	 */
	private SnapshotRelationship.RelationshipType getRelationshipType(final SnapshotComparison comparison, final String attributeName) {
		final SnapshotRelationship.RelationshipType leftType = this.getRelationshipType(comparison.getLeft(), attributeName);
		return leftType != null ? leftType : this.getRelationshipType(comparison.getRight(), attributeName);
	}


	private SnapshotRelationship.RelationshipType getRelationshipType(final SnapshotComparisonData snapshotComparisonData, final String attributeName) {
		if (snapshotComparisonData == null) {
			return null;
		}


		// The first relationship with the name decides the type. A name with no relationship gives
		// null.
		return snapshotComparisonData.getRelationships().stream()
				.filter(relationship -> relationship.getName().equals(attributeName) )
				.map(SnapshotRelationship::getType)
				.findFirst()
				.orElse(null);
	}


	/**
	 * Any exception from the model path falls back to the raw JSON value. Such exceptions include
	 * a null model, a name with no field on the model's class, or an access failure.
	 */
	private String getAttributeValue(final SnapshotComparisonData comparisonData, final String attributeName, final Locale locale) {
		if (comparisonData == null) {
			return null;
		}

		String attributeValue = null;

		try {
			attributeValue = this.getAttributeValueFromModel(comparisonData, attributeName, locale);
		} catch (final Exception e) {
			attributeValue = getAttributeValueFromJson(comparisonData.getModelData(), attributeName);
		}


		return attributeValue;
	}


	/**
	 * Looks up the field on the runtime class of the deserialized model, superclasses included,
	 * and renders it with the shared formatting rules.
	 */
	private String getAttributeValueFromModel(final SnapshotComparisonData comparisonData, final String attributeName, final Locale locale) throws NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		final Model model = comparisonData.getModel();
		final Field field = ReflectionUtils.findField(model.getClass(), attributeName);

		return this.getAttributeValue(model, field, locale);
	}


	/**
	 * Formats by value type. Date and LocalDate use the date pattern, LocalDateTime adds the time,
	 * LocalizedString uses its default text, and anything else uses toString. A null value gives
	 * an empty string.
	 */
	private String getAttributeValue(final Object obj, final Field field, final Locale locale) throws IllegalAccessException {
		field.setAccessible(true);
		final Object value = field.get(obj);
		String attributeValue = "";

		if (value != null) {
			if (value instanceof Date) {
				// A Date is converted through the JVM default zone, so for instants near midnight
				// the day shown depends on the server's zone.
				attributeValue = this.dateFormatter.format(this.getLocalDate((Date) value));
			} else if (value instanceof LocalDate) {
				attributeValue = this.dateFormatter.format((LocalDate) value);
			} else if (value instanceof LocalDateTime) {
				attributeValue = this.datetimeFormatter.format((LocalDateTime) value);
			} else if (value instanceof LocalizedString) {
				attributeValue = ((LocalizedString) value).getDefaultText();
			} else {
				attributeValue = value.toString();
			}
		}

		return attributeValue;
	}


	private LocalDate getLocalDate(final Date date) {
		return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}


	/**
	 * The deserialized model's runtime class takes priority. Without a model, the class named by
	 * the entity reference is loaded, and a class that can't be found is printed and gives null.
	 */
	private Class<?> getComparisonClass(final SnapshotComparisonData comparisonData) {
		if(comparisonData == null) {
			return null;
		}

		final Model model = comparisonData.getModel();
		if(model != null) {
			return model.getClass();
		}

		final String className = comparisonData.getEntity().getEntity().getModelClassName();
		if(className != null) {
			try {
				return Class.forName(className);
			} catch (final ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/**
	 * Order of checks matters. An embedded annotation wins first. Next, a name present as a JSON
	 * key on either side is a plain value whose kind depends on the field type. Any other name is
	 * MODEL when its relationship type is ONE, and COLLECTION otherwise, even when no relationship
	 * has that name. Example: a Boolean key in the JSON is TRANSLATED.
	 */
	protected AttributeType getAttributeType(final SnapshotComparison comparison, final String fieldName) {
		// Names arriving here passed removeSnapshotHiddenFields, which keeps only names that have
		// a field on the class named by the entity reference.
		final Field field = this.getField(comparison, fieldName);

		if(field.isAnnotationPresent(Embedded.class) || field.isAnnotationPresent(SnapshotJsonEmbedded.class)) {
			return AttributeType.EMBEDDED;
		}

		// The attribute may be in one side's data only, e.g. a version stored before it existed.
		if(Stream.of(comparison.getLeft(), comparison.getRight()).filter(Objects::nonNull).anyMatch(data -> data.getModelData().has(fieldName))) {
			if(this.isTranslatedAttribute(field, fieldName)) {
				return AttributeType.TRANSLATED;
			}

			if(this.isLocalizedStringAttribute(field, fieldName)) {
				return AttributeType.LOCALIZED_STRING;
			}

			if(this.isLocalizedModelAttribute(field, fieldName)) {
				return AttributeType.LOCALIZED_MODEL;
			}

			return AttributeType.SIMPLE;
		}

		if(this.getRelationshipType(comparison, fieldName) == RelationshipType.ONE) {
			return AttributeType.MODEL;
		}

		return AttributeType.COLLECTION;
	}


	/**
	 * Left data is preferred and right is used only when left is missing. Field and prefix lookups
	 * go through this choice; the attribute type looks at both sides.
	 */
	private SnapshotComparisonData getComparisonData(final SnapshotComparison comparison) {
		return comparison.getLeft() != null ? comparison.getLeft() : comparison.getRight();
	}


	/**
	 * id and version get the fixed prefix model. Other names get the uncapitalized simple class
	 * name. Example: a field total on a class named OrderLine becomes orderLine.total, while id
	 * becomes model.id.
	 */
	protected String getFullAttributeName(final SnapshotComparison comparison, final String fieldName) {

		String fullAttributeName = null;

		if(fieldName.equals("id") || fieldName.equals("version")) {
			fullAttributeName = String.format("model.%s", fieldName);
		} else {
			final SnapshotComparisonData comparisonData = this.getComparisonData(comparison);

			final String prefix = this.calculatePrefix(comparisonData);
			fullAttributeName = String.format("%s.%s", prefix, fieldName);
		}


		return fullAttributeName;
	}


	protected String calculatePrefix(final SnapshotComparisonData snapshotComparisonData) {
		// Needs a deserialized model on the given data, because the prefix comes from its runtime
		// class.
		final Class<? extends Model> modelClass = snapshotComparisonData.getModel().getClass();
		return StringUtils.uncapitalize(modelClass.getSimpleName());
	}


	/**
	 * Resolves the class through getComparisonClass and searches it and its superclasses. Gives
	 * null when no class is found or no field matches.
	 */
	protected Field getField(final SnapshotComparisonData comparisonData, final String fieldName) {
		final Class<?> clazz = this.getComparisonClass(comparisonData);

		if(clazz != null) {
			return ReflectionUtils.findField(clazz, fieldName);
		}
		return null;
	}


	/**
	 * The same lookup, made on the side that getComparisonData chooses.
	 */
	protected Field getField(final SnapshotComparison comparison, final String fieldName) {
		final SnapshotComparisonData comparisonData = this.getComparisonData(comparison);
		final Class<?> clazz = this.getComparisonClass(comparisonData);

		if(clazz == null) {
			return null;
		}

		return ReflectionUtils.findField(clazz, fieldName);
	}


	/**
	 * Numbers keep their JSON text, objects and arrays render as compact JSON, and JSON null
	 * becomes an empty string, matching how a null field reads from the model. An attribute absent
	 * from the data gives null, as a missing side does.
	 */
	private String getAttributeValueFromJson(final JsonNode jsonNode, final String attributeName) {
		String attributeValue = null;


		final JsonNode node = jsonNode.get(attributeName);
		if(node == null) {
			attributeValue = null;
		} else if(node.isTextual()) {
			// asText gives the bare text, whereas toString would add JSON quotes.
			attributeValue = node.asText();
		} else if(node.isBoolean()) {
			// Booleans render as true or false, matching Boolean.toString on the model path.
			attributeValue = Boolean.toString(node.asBoolean());
		} else if(node.isNull()) {
			attributeValue = "";
		} else if(node.isNumber()) {
			attributeValue = node.asText();
		} else if(node.isObject()) {
			attributeValue = node.toString();
		} else if(node.isArray()) {
			attributeValue = node.toString();
		} else {
			// Any other node type gets a marker naming that type instead of failing.
			attributeValue = "<unknown-type: " + node.getNodeType() + ">";
		}


		return attributeValue;
	}



	/**
	 * Returns a target of a relationship with this name, or null when the side is missing or has
	 * no such relationship.
	 */
	private ModelReference getRelationshipValue(final SnapshotComparisonData snapshotComparisonData, final String attributeName) {
		if(snapshotComparisonData == null) {
			return null;
		}
		return snapshotComparisonData.getRelationships().stream().filter(relationship -> relationship.getName().equals(attributeName)).map(SnapshotRelationship::getTarget).findAny().orElse(null);
	}


	private List<ModelReference> getRelationshipValues(final SnapshotComparisonData snapshotComparisonData, final String attributeName) {
		if(snapshotComparisonData == null) {
			return null;
		}
		// Sorting by toString makes the list independent of the order in which relationships are
		// returned, which keeps child numbering in compareCollections stable between calls.
		return snapshotComparisonData.getRelationships().stream().filter(relationship -> relationship.getName().equals(attributeName)).map(SnapshotRelationship::getTarget).sorted(Comparator.comparing(ModelReference::toString)).collect(Collectors.toList());
	}


	/**
	 * A version without a snapshot stands for the live entity, and its data is built from the
	 * current database row by the snapshot generator. Otherwise the stored model data is parsed
	 * twice: once as a JSON tree for field names and raw values, and once into the class named by
	 * the entity for reflective reads. Data that is not JSON, or names a missing class, can't be
	 * compared and throws. A failed typed read is only printed, and leaves the tree set and the
	 * model null.
	 */
	private SnapshotComparisonData createSnapshotComparisonData(final SnapshotVersion snapshotVersion) {
		// A null version, as for a missing side, gives null data, which later steps treat as an
		// absent side.
		if(snapshotVersion == null) {
			return null;
		}

		SnapshotComparisonData data;
		final SnapshotEntity snapshotEntity = snapshotVersion.getSnapshotEntity();

		if(snapshotVersion.getSnapshot() == null) {
			data = this.getCurrentData(snapshotVersion.getEntity());
		} else {
			data = new SnapshotComparisonData();
			data.setSnapshot(snapshotVersion.getSnapshot());
			data.setEntity(snapshotEntity);
			// Relationships are loaded from the repository for this entity reference, separately
			// from the model data JSON.
			data.setRelationships(this.repository.findSnapshotRelationships(snapshotEntity.getEntity()));

			try {
				// The tree is read before the typed value, so the catch below can tell a failed
				// tree read from a failed typed read by checking whether the tree is set.
				data.setModelData(this.objectMapper.readTree(new String(snapshotEntity.getModelData())));
				data.setModel((Model) this.objectMapper.readValue(new String(snapshotEntity.getModelData()), Class.forName(snapshotEntity.getEntity().getModelClassName())));
			} catch (final JsonProcessingException e) {
				if(data.getModelData() == null) {
					throw new IllegalStateException("Can't read the snapshot data of " + snapshotEntity.getEntity(), e);
				}
				e.printStackTrace();
			} catch (final ClassNotFoundException e) {
				throw new IllegalStateException("Can't read the snapshot data of " + snapshotEntity.getEntity(), e);
			}
		}

		return data;
	}
}
