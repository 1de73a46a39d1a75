package org.seldania.model.repository;

import com.blazebit.persistence.CriteriaBuilder;
import com.blazebit.persistence.CriteriaBuilderFactory;
import com.blazebit.persistence.PagedList;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.seldania.model.BasicModel;
import org.seldania.model.search.SearchSpecification;
import org.seldania.model.util.OffsetSizePageRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads and writes the entities of one class. Subclasses add the finders of their entity; RepositoryManager makes
 * a plain one for an entity class that has none.
 *
 * @param <ENTITY> the entity type
 * @param <ID_TYPE> the type of the entity's id
 */
public class BasicModelEntityRepository<ENTITY extends BasicModel<? extends ID_TYPE>, ID_TYPE> {

	@PersistenceContext
	protected EntityManager entityManager;

	@Autowired
	protected CriteriaBuilderFactory criteriaBuilderFactory;

	protected final Class<ENTITY> entityClass;

	public BasicModelEntityRepository(final Class<ENTITY> entityClass) {
		this.entityClass = entityClass;
	}

	public Class<ENTITY> getEntityClass() {
		return this.entityClass;
	}

	/**
	 * Stores a new entity, or merges one that has an id already.
	 */
	@Transactional
	public <S extends BasicModel<?>> S persist(final S entity) {
		if (entity.getId() == null) {
			this.entityManager.persist(entity);
			return entity;
		}
		return this.entityManager.merge(entity);
	}

	@Transactional
	public <S extends BasicModel<?>> List<S> persistAll(final List<S> entities) {
		return entities.stream().map(this::persist).collect(Collectors.toList());
	}

	@Transactional
	public void remove(final Class<ENTITY> entityClass, final ID_TYPE id) {
		final ENTITY entity = this.entityManager.find(entityClass, id);
		if (entity != null) {
			this.entityManager.remove(entity);
		}
	}

	@Transactional
	public void remove(final BasicModel<?> entity) {
		this.entityManager.remove(this.entityManager.contains(entity) ? entity : this.entityManager.merge(entity));
	}

	public List<ENTITY> findAll() {
		return this.criteriaBuilderFactory.create(this.entityManager, this.entityClass).getResultList();
	}

	/**
	 * The entities of resultClass, a subclass of this repository's entity class.
	 */
	public <RESULT extends BasicModel<ID_TYPE>> List<RESULT> findAll(final Class<RESULT> resultClass) {
		return this.criteriaBuilderFactory.create(this.entityManager, resultClass).getResultList();
	}

	public PagedList<ENTITY> findAll(final SearchSpecification searchSpecification, final OffsetSizePageRequest pageRequest) {
		final CriteriaBuilder<ENTITY> criteriaBuilder = this.criteriaBuilderFactory.create(this.entityManager, this.entityClass);
		searchSpecification.apply(criteriaBuilder);
		return criteriaBuilder.orderByAsc("id").page(pageRequest.getOffset(), pageRequest.getSize()).getResultList();
	}

	public ENTITY findById(final ID_TYPE id) {
		return this.entityManager.find(this.entityClass, id);
	}

	public <RESULT extends BasicModel<ID_TYPE>> RESULT findById(final ID_TYPE id, final Class<RESULT> resultClass) {
		return this.entityManager.find(resultClass, id);
	}

	public ENTITY createReference(final ID_TYPE id) {
		return this.entityManager.getReference(this.entityClass, id);
	}
}
