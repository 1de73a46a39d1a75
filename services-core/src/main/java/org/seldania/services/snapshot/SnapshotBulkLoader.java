/*
 * Brings snapshots up to date for every persisted model entity whose current version has none yet.
 * run takes the concrete Model entity classes from the JPA metamodel, skips those annotated
 * SnapshotDisabled, and for each class queries the entities lacking a SnapshotEntity at their id
 * and version. Each such entity goes to SnapshotGenerator as CREATE, or as UPDATE when some
 * snapshot already exists for its id. All the work shares one transaction, the user name "system"
 * and a random transaction id, under a single Snapshot row persisted before the first entity.
 */
package org.seldania.services.snapshot;

import java.lang.reflect.Modifier;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.metamodel.EntityType;

import org.apache.commons.collections4.CollectionUtils;
import org.seldania.model.annotation.SnapshotDisabled;
import org.seldania.model.entity.Model;
import org.seldania.model.entity.Snapshot;
import org.seldania.model.entity.SnapshotAction;
import org.seldania.model.repository.SnapshotGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SnapshotBulkLoader {

    @PersistenceContext
    protected EntityManager entityManager;

    @Autowired
    private SnapshotGenerator snapshotGenerator;

    @Transactional
    public void run(String... args) throws Exception {
        // The same id names the Snapshot row and is passed with every generated entry, tying them
        // together.
        UUID transactionId = UUID.randomUUID();
        String userName = "system";
        boolean snapshotCreated = false;

        List<Class<? extends Model>> modelSubclasses = this.getModelSubclasses();
        for (Class<? extends Model> clazz : modelSubclasses) {
            if (clazz.isAnnotationPresent(SnapshotDisabled.class)) {
                continue;
            } else {
                //create snapshot for all model which is not annotated as "SnapshotDisabled"
                String qlString = String.format("SELECT m FROM %s m LEFT JOIN SnapshotEntity se ON se.entity.modelClassName = '%s' AND se.entity.modelId = m.id AND se.entity.modelVersion = m.version WHERE se.snapshotId IS NULL ORDER BY m.id", clazz.getName(), clazz.getName());
                System.out.println(String.format("Processing class %s: %s", clazz.getName(), qlString));

                // The left join pairs each entity with a snapshot entry of the same class, id and
                // version. Keeping only the rows where the join found nothing leaves the versions
                // never snapshotted, ordered by id. The read-only hint stops Hibernate from
                // dirty-checking these entities.
                List<? extends Model> modelEntities = this.entityManager.createQuery(qlString, clazz)
                        .setHint("org.hibernate.readOnly", true)
                        .getResultList();
                modelEntities.forEach(model -> System.out.println(model.getClass() + "#" + model.getId() + "#" + model.getVersion()));

                // get ids of the models of this class that already have a snapshot
                String olderSnapshotsQueryString = String.format("SELECT distinct(se.entity.modelId) FROM SnapshotEntity se where se.entity.modelClassName = '%s'", clazz.getName());
                // Ids that have a snapshot of any version, used to tell a first snapshot from a
                // later one.
                final List<Long> snapshotIdsSearchResult = this.entityManager.createQuery(olderSnapshotsQueryString, Long.class).setHint("org.hibernate.readOnly", true).getResultList();
                Set<Long> snapshotIds = snapshotIdsSearchResult.stream().collect(Collectors.toSet());

                boolean anySnapshot = CollectionUtils.isNotEmpty(snapshotIds);

                for (Model model : modelEntities) {
                    if (!snapshotCreated) { // just create a snapshot if there is any entity without snapshot independently of what classes to ask
                        this.createSnapshot(transactionId, userName);
                        snapshotCreated = true;
                    }
                    //store models as snapshot entities
                    SnapshotAction snapshotAction = SnapshotAction.CREATE; // default action
                    // For example, entity 7 at version 3 with a snapshot only for version 2 is
                    // found by the first query and marked UPDATE, while entity 8 with no snapshot
                    // at all stays CREATE.
                    if (anySnapshot && snapshotIds.contains(model.getId())) {
                        snapshotAction = SnapshotAction.UPDATE;
                    }
                    snapshotGenerator.generateSnapshot(model, snapshotAction, transactionId, userName, true);
                }
            }
        }
    }

    private void createSnapshot(UUID transactionId, String userName) {
        Snapshot snapshot = new Snapshot();
        snapshot.setId(transactionId.toString());
        snapshot.setUsername(userName);
        // The timestamp comes from the system clock in the default time zone.
        snapshot.setTimestamp(LocalDateTime.now());
        this.entityManager.persist(snapshot);
    }

    private List<Class<? extends Model>> getModelSubclasses() {
        final Set<EntityType<?>> entities = this.entityManager.getMetamodel().getEntities();
        // Sorting by fully qualified name makes the processing order, and so the printed output,
        // the same on every run.
        final List<Class<? extends Model>> classes = entities.stream()
                .map(entity -> entity.getJavaType())
                .filter(clazz -> !this.isExcludedClass(clazz))
                .filter(clazz -> !Modifier.isAbstract(clazz.getModifiers()))
                .filter(clazz -> Model.class.isAssignableFrom(clazz))
                .map(clazz -> (Class<? extends Model>)clazz)
                .sorted((clazz1, clazz2) -> clazz1.getName().compareTo(clazz2.getName()))
                .collect(Collectors.toList());

        System.out.println("All Model subclasses found:");
        classes.stream().map(clazz -> clazz.getName()).forEach(className -> System.out.println(className));

        return classes;
    }

    /**
     * Subclasses can override this to leave classes out; here no class is excluded.
     */
    protected boolean isExcludedClass(final Class<?> clazz) {
        return false;
    }

}
