package org.seldania.services.impl;

import com.blazebit.persistence.PagedList;

import java.util.Collection;
import java.util.List;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.Language;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.entity.SecuredObject;
import org.seldania.model.repository.BasicModelEntityRepository;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.repository.RepositoryManager;
import org.seldania.model.search.DummySearchSpecification;
import org.seldania.model.util.OffsetSizePageRequest;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ResolvableType;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * The Class BasicModelEntityService.
 *
 * @param <ENTITY> the entity type
 * @param <ID_TYPE> the type of the ID property
 */
public abstract class BasicModelEntityService<ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> implements InitializingBean {

	@Autowired
	protected RepositoryManager repositoryManager;

	@Autowired
	private SecurityService securityService;

	@Autowired
	protected LanguageRepository languageRepository;

	protected Class<ENTITY> modelClass;

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.InitializingBean#afterPropertiesSet()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void afterPropertiesSet() throws Exception {
		// Takes the entity class from the first type argument of the direct superclass, so a
		// subclass must bind it there; e.g. FooService extends ModelService<Foo> gives Foo. If
		// that argument is still a type variable, resolve() gives null and the subclass must set
		// modelClass itself.
		this.modelClass = (Class<ENTITY>) ResolvableType.forClass(this.getClass()).getSuperType().getGeneric(0).resolve();
	}

	/**
	 * Save.
	 *
	 * @param item the object to save
	 * @return the saved entity
	 */
	@Transactional
	public ENTITY save(final ENTITY item) {
		return this.basicSave(item);
	}

	/**
	 * Basic save.
	 *
	 * @param item the item
	 * @return the entity
	 */
	@Transactional
	protected ENTITY basicSave(final ENTITY item) {
		return this.getRepository(item).persist(item);
	}

	/**
	 * Save and secured object.
	 *
	 * @param item the item
	 * @param securedObject the secured object
	 * @return the entity
	 */
	@Transactional
	public ENTITY save(final ENTITY item, final SecuredObject securedObject) {
		// The entity is persisted before its security is touched.
		final ENTITY savedItem = this.save(item);

		// A null secured object removes any security already stored for the entity rather than
		// keeping it.
		if (securedObject != null) {
			this.securityService.save(securedObject);
		} else {
			this.securityService.removeSecurityFromEntity(item);
		}

		return savedItem;
	}

	/**
	 * Save list of entities.
	 *
	 * @param items the items
	 * @return the entity stored
	 */
	@Transactional
	public List<ENTITY> save(final List<ENTITY> items) {
		return this.basicSave(items);
	}

	/**
	 * Basic save.
	 *
	 * @param items the items
	 * @return the entity
	 */
	@Transactional
	protected List<ENTITY> basicSave(final List<ENTITY> items) {
		// Null or empty input returns null, not an empty list.
		List<ENTITY> savedItems = null;
		if (!CollectionUtils.isEmpty(items)) {
			// The repository is picked from the first element, so every element is persisted
			// through that one repository.
			savedItems = this.getRepository(items.get(0)).persistAll(items);
		}
		return savedItems;
	}

	private BasicModelEntityRepository<ENTITY, ?> getRepository(final ENTITY item) {
		return this.repositoryManager.getRepository(item);
	}

	private BasicModelEntityRepository<ENTITY, ID_TYPE> getRepository(final Class<ENTITY> entityClass) {
		return this.repositoryManager.getRepository(entityClass);
	}

	/**
	 * Delete selected entities.
	 *
	 * @param <V> the value type
	 * @param items the items
	 */
	@Transactional
	public <V extends BasicModel<?>> void delete(final Collection<V> items) {
		// Removal always goes through this service's own model class.
		this.delete(items, this.modelClass);
	}

	/**
	 * Delete selected entities.
	 *
	 * @param <V> the value type
	 * @param items the items
	 * @param entityClass the entity class
	 */
	@Transactional
	public <V extends BasicModel<?>> void delete(final Collection<V> items, final Class<ENTITY> entityClass) {
		this.basicDelete(items, entityClass);
	}

	/**
	 * Basic delete.
	 *
	 * @param <BASIC_MODEL> the generic type
	 * @param items the items
	 * @param entityClass the entity class
	 */
	@Transactional
	protected <BASIC_MODEL extends BasicModel<?>> void basicDelete(final Collection<BASIC_MODEL> items,
			final Class<ENTITY> entityClass) {
		// Only each item's id is used, cast unchecked to ID_TYPE, so any BasicModel whose id
		// matches the entity's id type works. An empty collection deletes nothing.
		for (final BasicModel<?> eachItem : items) {
			BasicModelEntityRepository<ENTITY, ID_TYPE> repository = this.getRepository(entityClass);
			repository.remove(entityClass, (ID_TYPE) eachItem.getId());
		}
	}

	/**
	 * Find all.
	 *
	 * @return the list
	 */
	public List<ENTITY> findAll() {
		return this.repositoryManager.getRepository(this.modelClass).findAll();
	}

	/**
	 * Find all.
	 *
	 * @param <RESULT> the generic type
	 * @param resultClass the result class
	 * @return the list
	 */
	public <RESULT extends BasicModel<ID_TYPE>> List<RESULT> findAll(final Class<RESULT> resultClass) {
		return this.repositoryManager.getRepository(this.modelClass).findAll(resultClass);
	}

	/**
	 * Find all. Request page with parameters.
	 *
	 * @param pageRequest the page request
	 * @return the list
	 */
	public PagedList<ENTITY> findAll(final OffsetSizePageRequest pageRequest) {
		return this.repositoryManager.getRepository(this.modelClass).findAll(new DummySearchSpecification(), pageRequest);
	}

	/**
	 * Find by type ID.
	 *
	 * @param id the id
	 * @return the entity
	 */
	public ENTITY findById(final ID_TYPE id) {
		return this.repositoryManager.getRepository(this.modelClass).findById(id);
	}

	public <RESULT extends BasicModel<ID_TYPE>> RESULT findById(final ID_TYPE id, final Class<RESULT> resultClass) {
		return this.repositoryManager.getRepository(this.modelClass).findById(id, resultClass);
	}

	/**
	 * Creates an object reference (entity) for possible later assignment to another entity. It can also be used with
	 * save for creating an entity just from a referenced ID.
	 *
	 * @param id the id
	 * @return the entity
	 */
	public ENTITY createReference(final ID_TYPE id) {
		return this.repositoryManager.getRepository(this.modelClass).createReference(id);
	}

	/**
	 * Creates a LocalizedString and fill it with given value in each available language.
	 *
	 * @param value the value
	 * @return the localized string
	 */
	protected LocalizedString createLocalizedString(final String value) {
		LocalizedString localizedString = new LocalizedString();
		// One entry per configured language, all holding the same value; with no languages the
		// result is empty.
		for (Language eachLanguage : this.languageRepository.findAll()) {
			localizedString.set(eachLanguage.getLanguageCode(), value);
		}
		return localizedString;
	}

	/**
	 * Gets the model class.
	 *
	 * @return the model class
	 */
	public Class<ENTITY> getModelClass() {
		return this.modelClass;
	}
}
