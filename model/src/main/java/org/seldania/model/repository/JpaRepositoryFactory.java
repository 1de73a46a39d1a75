package org.seldania.model.repository;

import org.seldania.model.BasicModel;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;

/**
 * Gives the repository of an entity class or of an entity.
 */
public interface JpaRepositoryFactory {

	<ENTITY extends BasicModel<? extends ID_TYPE>, ID_TYPE> BasicModelEntityRepository<ENTITY, ID_TYPE> getRepository(Class<ENTITY> entityClass)
			throws RepositoryForClassNotDefinedException;

	<ENTITY extends BasicModel<? extends ID_TYPE>, ID_TYPE> BasicModelEntityRepository<ENTITY, ID_TYPE> getRepository(ENTITY entity)
			throws RepositoryForClassNotDefinedException;
}
