/*
 * Read-side contract for BasicModel data by class: full lists, lazy streams that may take a search
 * specification and the name of an EntityManager bean, child lookups by parent, and lookups by
 * Long or String id.
 */
package org.seldania.services;

import java.util.List;
import java.util.stream.Stream;

import org.seldania.model.BasicModel;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.exception.NoClassParentRelationDefinedException;

public interface DatasourceServices {

	public <T extends BasicModel<?>> List<T> getAll(Class<T> clazz) throws RepositoryForClassNotDefinedException;
	public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz) throws RepositoryForClassNotDefinedException;
	/**
	 * entityManagerBeanName names the bean to query through instead of the default one.
	 */
	public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz, String entityManagerBeanName) throws RepositoryForClassNotDefinedException;
	public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz, SearchSpecification searchSpecification) throws RepositoryForClassNotDefinedException;
	public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz, SearchSpecification searchSpecification, String entityManagerBeanName) throws RepositoryForClassNotDefinedException;
	/**
	 * Throws NoClassParentRelationDefinedException when no relation between the class and the
	 * parent's type is known.
	 */
	public <T extends BasicModel<?>> List<T> getAll(Class<T> clazz, Object parent) throws NoClassParentRelationDefinedException;
	public <T extends BasicModel<Long>> T findById(Class<T> clazz, Long id) throws RepositoryForClassNotDefinedException;
	public <T extends BasicModel<String>> T findById(Class<T> clazz, String id) throws RepositoryForClassNotDefinedException;

}
