/*
 * Base for entity services: writes and deletes go to the JpaRepositoryFactory repository for the
 * entity, and a save can also store or remove the entity's security data through SecurityService.
 * Public save methods delegate to protected basic variants, so subclasses can override either
 * layer. Reads pick their repository from getModelClass(), which each subclass supplies.
 */
package org.seldania.services;

import com.blazebit.persistence.PagedList;

import java.util.Collection;
import java.util.List;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.repository.JpaRepositoryFactory;
import org.seldania.model.search.DummySearchSpecification;
import org.seldania.model.util.OffsetSizePageRequest;
import org.seldania.services.impl.ModelService;
import org.seldania.services.impl.SecurityService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

public abstract class BasicModelEntityService<T extends BasicModelEntity<?>, S> extends ModelService<T, S> {

	@Autowired
	protected JpaRepositoryFactory repositoryFactory; 

	@Autowired
	private SecurityService securityService;

	@Transactional
	public T save(T item) {
		return basicSave(item);
	}

	@Transactional
	protected T basicSave(T item) {
		return getRepository(item).persist(item);
	}

	/**
	 * Calls the overridable save(item) first; a null securedObject removes security from the item
	 * instead of storing any, and the saved item is returned either way.
	 */
	@Transactional
	public T save(T item, SecuredObject securedObject) {
		T savedItem = save(item);
		if (securedObject != null) {
			this.securityService.save(securedObject);
		} else {
			this.securityService.removeSecurityFromEntity(item);
		}
		return savedItem;
	}

	@Transactional
	public List<T> save(List<T> items) {
		return basicSave(items);
	}

	/**
	 * The repository is picked from the first item only, so all items are expected to share its
	 * type; a null or empty list returns null without touching a repository.
	 */
	@Transactional
	protected List<T> basicSave(List<T> items) {
		List<T> savedItems = null;
		if (!CollectionUtils.isEmpty(items)) {
			savedItems = getRepository(items.get(0)).persistAll(items);
		}
		return savedItems;
	}

	@SuppressWarnings("unchecked")
	private BasicModelEntityRepository<T, ?> getRepository(T item) {
		return (BasicModelEntityRepository<T, ?>) this.repositoryFactory.getRepository(item);
	}

	@SuppressWarnings("unchecked")
	private BasicModelEntityRepository<T, ?> getRepository(Class<T> entityClass) {
		return (BasicModelEntityRepository<T, ?>) this.repositoryFactory.getRepository(entityClass);
	}

	/**
	 * The entity class comes from an arbitrary element's getBasicModelEntityClass(); an empty
	 * collection makes get() throw NoSuchElementException.
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public <V extends BasicModel<?>> void delete(Collection<V> items) {
		Class<T> entityClass = (Class<T>) items.stream().findAny().get().getBasicModelEntityClass();
		this.delete(items, entityClass);
	}

	@Transactional
	public <V extends BasicModel<?>> void delete(Collection<V> items, Class<T> entityClass) {
		basicDelete(items, entityClass);
	}	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Transactional
	protected <V extends BasicModel<?>> void basicDelete(Collection<V> items, Class<T> entityClass) {
		for (V eachItem : items) {
			BasicModelEntityRepository<T, ?> repository = getRepository(entityClass);
			((BasicModelEntityRepository) repository).remove(entityClass, eachItem.getId());
		}
	}

	/**
	 * Pages over every entity of getModelClass(), with offset and size taken from the request.
	 */
	@Override	
	public PagedList<T> findAll(OffsetSizePageRequest pageRequest) {
		return (PagedList<T>) this.repositoryFactory.getRepository(getModelClass()).findAll(new DummySearchSpecification(), pageRequest);
	}

	@Override
	public T findOne(Long id) {
		return (T) this.repositoryFactory.getRepository(getModelClass()).findById(id);
	}

	/**
	 * Also the key under which ServicesManager registers this service.
	 */
	protected abstract Class<T> getModelClass();

}
