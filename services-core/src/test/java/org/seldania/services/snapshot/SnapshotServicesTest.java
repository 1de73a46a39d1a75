/*
 * Tests snapshot capture and comparison. The bulk loader records one snapshot per run in which
 * entities changed. The comparer diffs an entity's current state against a stored version, or one
 * reference against another, attribute by attribute. Each test saves entities through their
 * repositories, runs the loader, changes them, and reads the results through two helpers: one
 * indexes attributes by name, the other prints an attribute as left/right and result. When
 * comparing with the latest version, the left side is the entity's current state.
 */
package org.seldania.services.snapshot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.Test;
import org.seldania.model.entity.FormField;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.ModelReference;
import org.seldania.model.entity.Snapshot;
import org.seldania.model.entity.SnapshotAction;
import org.seldania.model.entity.SnapshotDisabledEntity;
import org.seldania.model.entity.SnapshotEntity;
import org.seldania.model.entity.SnapshotTestEntity;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.model.snapshot.ModelReferenceWithSnapshot;
import org.seldania.model.snapshot.SnapshotComparison;
import org.seldania.model.snapshot.SnapshotComparison.Result;
import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotComparisonAttribute.AttributeType;
import org.seldania.model.snapshot.SnapshotComparisonCollectionAttribute;
import org.seldania.model.snapshot.SnapshotComparisonEmbeddedAttribute;
import org.seldania.model.snapshot.SnapshotVersion;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.services.SnapshotComparerService;
import org.seldania.services.config.ServicesTestConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = { ModelTestConfig.class, ServicesTestConfig.class, SnapshotBulkLoader.class, SnapshotComparerService.class })
public class SnapshotServicesTest {

	@PersistenceContext
	private EntityManager entityManager;

	@Autowired
	private SnapshotBulkLoader loader;

	@Autowired
	private SnapshotComparerService comparer;

	@Autowired
	private RepositoryManager repositoryManager;

	@Test
	@Transactional
	public void testBulkLoader() throws Exception {
		final Language language = this.language("ca");
		final SnapshotTestEntity entity = this.save(new SnapshotTestEntity());
		final SnapshotDisabledEntity disabled = this.save(new SnapshotDisabledEntity());
		// Snapshots already in the database are counted first, so the asserts measure only what
		// these runs add.
		final int snapshots = this.snapshots();

		// A single run adds one snapshot holding a CREATE row for each new entity, including the
		// language. The disabled entity gets no row.
		this.loader.run();
		assertEquals(snapshots + 1, this.snapshots());
		assertEquals(List.of(SnapshotAction.CREATE), this.actions(language));
		assertEquals(List.of(SnapshotAction.CREATE), this.actions(entity));
		assertEquals(List.of(), this.actions(disabled));

		language.setName("Català");
		// The first of these runs records the rename as an UPDATE. The second finds nothing
		// changed and adds no snapshot, so the total is only snapshots + 2.
		this.loader.run();
		this.loader.run();
		assertEquals(snapshots + 2, this.snapshots());
		assertEquals(List.of(SnapshotAction.CREATE, SnapshotAction.UPDATE), this.actions(language));
		// The unchanged entity gets no new row.
		assertEquals(List.of(SnapshotAction.CREATE), this.actions(entity));
	}

	@Test
	public void testComparer() throws Exception {
		final Language ca = this.language("ca");
		final Language en = this.language("en");
		final SnapshotTestEntity entity = new SnapshotTestEntity();
		entity.setName("one");
		// The note is set but never appears among the compared attributes listed below.
		entity.setNote("hidden");
		entity.setTitle(new LocalizedString(Map.of("ca", "Hola", "en", "Hello")));
		entity.setLanguage(ca);
		entity.getLanguages().add(ca);
		final Long id = this.save(entity).getId();

		// Before any loader run there is no stored version, so the entity reads as NEW; after one
		// run it matches that version.
		assertEquals(Result.NEW, this.comparer.compareWithLatestVersion(SnapshotTestEntity.class, id, Locale.ENGLISH).getResult());
		this.loader.run();
		assertEquals(Result.EQUAL, this.comparer.compareWithLatestVersion(SnapshotTestEntity.class, id, Locale.ENGLISH).getResult());

		entity.setName("two");
		entity.setTitle(new LocalizedString(Map.of("ca", "Hola", "en", "Hi")));
		entity.setLanguage(en);
		entity.getLanguages().add(en);
		this.save(entity);
		final SnapshotComparison latest = this.comparer.compareWithLatestVersion(SnapshotTestEntity.class, id, Locale.ENGLISH);
		assertEquals(Result.MODIFIED, latest.getResult());
		// The listed names carry a prefix per declaring type, and the note is absent from them.
		final Map<String, SnapshotComparisonAttribute<?>> attributes = this.byName(latest);
		assertEquals("[model.id, model.version, snapshotTestEntity.language, snapshotTestEntity.languages, snapshotTestEntity.name, snapshotTestEntity.title]",
				attributes.keySet().stream().sorted().collect(Collectors.toList()).toString());
		assertEquals("two/one MODIFIED", this.sides(attributes.get("snapshotTestEntity.name")));
		assertEquals(Result.EQUAL, attributes.get("model.id").getResult());
		assertEquals(AttributeType.MODEL, attributes.get("snapshotTestEntity.language").getType());
		// The left side of a model attribute is a ModelReference, here pointing to the new
		// language.
		assertEquals(en.getId(), ((ModelReference) attributes.get("snapshotTestEntity.language").getValueLeft()).getModelId());
		assertEquals(Result.MODIFIED, attributes.get("snapshotTestEntity.language").getResult());
		// The collection is compared element by element: the kept language is EQUAL, the added one
		// NEW, and the collection as a whole MODIFIED.
		final SnapshotComparisonCollectionAttribute languages = (SnapshotComparisonCollectionAttribute) attributes.get("snapshotTestEntity.languages");
		assertEquals(AttributeType.COLLECTION, languages.getType());
		// Children are ordered by the references' text, which depends on the ids: only their results are checked.
		assertEquals(List.of(Result.EQUAL, Result.NEW), languages.getChildren().stream().map(SnapshotComparisonAttribute::getResult).sorted().collect(Collectors.toList()));
		assertEquals(Result.MODIFIED, languages.getResult());
		// The title is MODIFIED even though both displayed sides read Hola. The change is in
		// another language's entry, as the embedded children checked at the end show.
		assertEquals("Hola/Hola MODIFIED", this.sides(attributes.get("snapshotTestEntity.title")));

		// This run stores a second version, and getVersions lists versions newest first: 1, then
		// 0.
		this.loader.run();
		final List<SnapshotVersion> versions = this.comparer.getVersions(SnapshotTestEntity.class, id);
		assertEquals(List.of(1L, 0L), versions.stream().map(version -> version.getEntity().getModelVersion()).collect(Collectors.toList()));
		// Asking for version 0 by number gives the same name change as the latest-version
		// comparison made before the run.
		assertEquals("two/one MODIFIED", this.sides(this.byName(this.comparer.compareWithVersion(SnapshotTestEntity.class, id, 0L, Locale.ENGLISH)).get("snapshotTestEntity.name")));

		// The left side names the entity and the older snapshot, versions.get(1), by id only. The
		// right side is the reference of the newer version.
		final ModelReferenceWithSnapshot left = new ModelReferenceWithSnapshot();
		left.setModelClassName(SnapshotTestEntity.class.getName());
		left.setModelId(id);
		left.setSnapshot(new Snapshot());
		left.getSnapshot().setId(versions.get(1).getSnapshot().getId());
		final SnapshotComparison entities = this.comparer.compareEntities(left, versions.get(0).getEntity(), Locale.ENGLISH);
		assertEquals(Result.MODIFIED, entities.getResult());
		// With the older version on the left, the sides swap to one/two.
		assertEquals("one/two MODIFIED", this.sides(this.byName(entities).get("snapshotTestEntity.name")));
		// The localized title expands into one child per language key, named lang. followed by the
		// code, and each child is compared on its own.
		assertEquals("[lang.ca Hola/Hola EQUAL, lang.en Hello/Hi MODIFIED]", ((SnapshotComparisonEmbeddedAttribute) this.byName(entities).get("snapshotTestEntity.title"))
				.getChildren().stream().map(child -> child.getName() + " " + this.sides(child)).collect(Collectors.toList()).toString());
	}

	@Test
	public void testElementCollection() throws Exception {
		// optionsList is a list of plain strings, and each side of its comparison shows the whole
		// list.
		final FormField field = new FormField();
		field.setOptionsList(List.of("red", "green"));
		final Long id = this.save(field).getId();
		this.loader.run();
		assertEquals("[red, green]/[red, green] EQUAL", this.sides(this.byName(this.comparer.compareWithLatestVersion(FormField.class, id, Locale.ENGLISH)).get("formField.optionsList")));

		field.setOptionsList(List.of("red", "blue"));
		this.save(field);
		// A single changed element, green becoming blue, makes the list attribute MODIFIED.
		assertEquals("[red, blue]/[red, green] MODIFIED", this.sides(this.byName(this.comparer.compareWithLatestVersion(FormField.class, id, Locale.ENGLISH)).get("formField.optionsList")));
	}

	@Test
	@Transactional
	public void testOneSidedAndUnreadableData() throws Exception {
		final SnapshotTestEntity entity = new SnapshotTestEntity();
		entity.setName("one");
		entity.setLanguage(this.language("ca"));
		final Long id = this.save(entity).getId();
		this.loader.run();
		// The language is cleared without calling save, yet the comparison below already shows the
		// model attribute as MODIFIED.
		entity.setLanguage(null);
		final SnapshotComparisonAttribute<?> language = this.byName(this.comparer.compareWithLatestVersion(SnapshotTestEntity.class, id, Locale.ENGLISH)).get("snapshotTestEntity.language");
		assertEquals(AttributeType.MODEL, language.getType());
		assertEquals(Result.MODIFIED, language.getResult());

		// The newest stored version's entity is edited in place so that its data can be replaced.
		final SnapshotEntity stored = this.comparer.getVersions(SnapshotTestEntity.class, id).get(0).getSnapshotEntity();
		// Valid JSON without the entity's fields leaves the stored side null, so the name reads as
		// NEW.
		stored.setModelData("{\"gone\":1}".getBytes());
		assertEquals("one/null NEW", this.sides(this.byName(this.comparer.compareWithLatestVersion(SnapshotTestEntity.class, id, Locale.ENGLISH)).get("snapshotTestEntity.name")));
		// Data that is not JSON makes the comparison throw IllegalStateException.
		stored.setModelData("not json".getBytes());
		assertThrows(IllegalStateException.class, () -> this.comparer.compareWithLatestVersion(SnapshotTestEntity.class, id, Locale.ENGLISH));
	}

	private Language language(final String code) {
		final Language language = new Language();
		language.setLanguageCode(code);
		return this.save(language);
	}

	// Persists through the repository for the model's class and returns the result, whose id the
	// tests read.
	private <M extends Model> M save(final M model) {
		return this.repositoryManager.getRepository(model).persist(model);
	}

	// Counts Snapshot rows; each loader run that found changes adds one.
	private int snapshots() {
		return this.entityManager.createQuery("SELECT s FROM Snapshot s", Snapshot.class).getResultList().size();
	}

	// Lists the actions recorded for one entity, oldest first by row id.
	private List<SnapshotAction> actions(final Model model) {
		return this.entityManager.createQuery("SELECT se.action FROM SnapshotEntity se WHERE se.entity.modelClassName = :name AND se.entity.modelId = :id ORDER BY se.id", SnapshotAction.class)
				.setParameter("name", model.getClass().getName()).setParameter("id", model.getId()).getResultList();
	}

	// Collectors.toMap throws on a duplicate key, so attribute names within one comparison must be
	// unique.
	private Map<String, SnapshotComparisonAttribute<?>> byName(final SnapshotComparison comparison) {
		return comparison.getAttributes().stream().collect(Collectors.toMap(SnapshotComparisonAttribute::getName, Function.identity()));
	}

	// Uses each side's toString, so a missing side prints as null, as in "one/null NEW".
	private String sides(final SnapshotComparisonAttribute<?> attribute) {
		return attribute.getValueLeft() + "/" + attribute.getValueRight() + " " + attribute.getResult();
	}
}
