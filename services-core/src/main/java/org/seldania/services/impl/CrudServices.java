package org.seldania.services.impl;

import java.util.Collection;
import java.util.List;

import org.seldania.model.BasicModel;
import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.SecuredObject;
import org.seldania.services.exception.CrudException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * This class is used to perform basic CRUD operations among all the Entities of the project in a transactional way.
 *
 * All its methods are supposed to be called from other (business) services.
 *
 */
@Component
public class CrudServices {
	
	@Autowired
	protected ServiceManager serviceManager;

	/**
	 *
	 * @param <ENTITY> the entity type
	 * @param <ID_TYPE> the id type of the entity
	 * @param entityClass the class of the entity
	 * @return list of all the entities
	 */
	public <ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> List<ENTITY> findAll(final Class<ENTITY> entityClass) {
		BasicModelEntityService<ENTITY, ID_TYPE> service = this.serviceManager.getService(entityClass);
		return service.findAll();
	}

	/**
	 * Delete entities provided by items param.
	 *
	 * @param <ENTITY> the entity type
	 * @param <ID_TYPE> the entity id type
	 * @param items the items
	 * @param entityClass the class of the entity
	 * @throws CrudException CrudException
	 */
	@Transactional
	public <ENTITY extends BasicModelEntity<ID_TYPE>, BASIC_MODEL extends BasicModel<ID_TYPE>, ID_TYPE> void delete(
			final Collection<BASIC_MODEL> items, final Class<ENTITY> entityClass) throws CrudException {
		try {
			BasicModelEntityService<ENTITY, ID_TYPE> service = this.serviceManager.getService(entityClass);
			// Ids are removed through the service's own model class; entityClass only selects
			// which service is used.
			service.delete(items);
		} catch (Exception e) {
			// Any failure, including a service lookup failure, surfaces as CrudException.
			throw new CrudException(e);
		}
	}

	/**
	 * Save entity provided
	 *
	 * @param <ENTITY> the entity type
	 * @param <ID_TYPE> the id type of the entity
	 * @param item entity to save
	 * @return the entity saved
	 * @throws CrudException CrudException
	 */
	@Transactional
	public <ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> ENTITY save(final ENTITY item) throws CrudException {
		// A null secured object takes the plain save path, so security already stored for the
		// entity is kept. BasicModelEntityService.save(item, null) would remove it instead.
		return this.save(item, null);
	}

	/**
	 * Save entity provided and secured object to be associated to the entity, if any
	 *
	 * @param <ENTITY> the entity type
	 * @param <ID_TYPE> the id type of the entity
	 * @param item entity to save
	 * @param securedObject secured object to be associated to the save entity
	 * @return the entity saved
	 * @throws CrudException CrudException
	 */
	@Transactional
	public <ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> ENTITY save(final ENTITY item, final SecuredObject securedObject)
			throws CrudException {
		ENTITY savedItem = null;

		try {
			BasicModelEntityService<ENTITY, ID_TYPE> service = this.serviceManager.getService(item);
			// Only a non-null secured object goes through the save that also writes security.
			if (securedObject == null) {
				savedItem = service.save(item);
			} else {
				savedItem = service.save(item, securedObject);
			}
		} catch (final Exception e) {
			throw new CrudException(e);
		}
		return savedItem;
	}

	/**
	 * Save list of entities provided
	 *
	 * @param <ENTITY> the entity type
	 * @param <ID_TYPE> the id type of the entity
	 * @param items list of entities to save
	 * @return the entities saved
	 * @throws CrudException CrudException
	 */
	@Transactional
	public <ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> List<ENTITY> save(final List<ENTITY> items)
			throws CrudException {
		List<ENTITY> savedItems = null;

		try {
			// The service is chosen from the first element, so an empty or null list fails here
			// and is reported as CrudException.
			BasicModelEntityService<ENTITY, ID_TYPE> service = this.serviceManager.getService(items.get(0));
			savedItems = service.save(items);
		} catch (final Exception e) {
			throw new CrudException(e);
		}
		return savedItems;
	}

}
