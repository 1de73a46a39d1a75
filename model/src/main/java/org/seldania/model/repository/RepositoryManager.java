/*
 * Resolves the repository of an entity class: on first use it indexes every repository bean by its
 * entity class, and for any other JPA entity class it builds, autowires and caches a plain
 * BasicModelEntityRepository, so later calls reuse that instance.
 */
package org.seldania.model.repository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.EntityManagerFactory;

import org.hibernate.Hibernate;
import org.seldania.model.BasicModel;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * The repository lookup: the repository bean of an entity class, or a plain repository made for an entity class that
 * has no bean of its own. A class that is no entity has none.
 */
@Component
public class RepositoryManager implements JpaRepositoryFactory {

	@Autowired
	private ApplicationContext applicationContext;

	@Autowired
	private EntityManagerFactory entityManagerFactory;

	/**
	 * Keyed by exact class, so a subclass entity gets its own plain repository unless a bean names
	 * that subclass.
	 */
	private final Map<Class<?>, BasicModelEntityRepository<?, ?>> repositories = new ConcurrentHashMap<>();

	@Override
	@SuppressWarnings("unchecked")
	public <ENTITY extends BasicModel<? extends ID_TYPE>, ID_TYPE> BasicModelEntityRepository<ENTITY, ID_TYPE> getRepository(final Class<ENTITY> entityClass) {
		// Filled from the context on the first call; entries are never removed, so later calls
		// skip this.
		if (this.repositories.isEmpty()) {
			this.applicationContext.getBeansOfType(BasicModelEntityRepository.class).values()
					.forEach(each -> this.repositories.put(each.getEntityClass(), each));
		}
		return (BasicModelEntityRepository<ENTITY, ID_TYPE>) this.repositories.computeIfAbsent(entityClass, this::createRepository);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <ENTITY extends BasicModel<? extends ID_TYPE>, ID_TYPE> BasicModelEntityRepository<ENTITY, ID_TYPE> getRepository(final ENTITY entity) {
		// Hibernate.getClass resolves a lazy proxy to its entity class, so a proxy finds the same
		// repository as the loaded entity.
		return this.getRepository((Class<ENTITY>) Hibernate.getClass(entity));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private BasicModelEntityRepository<?, ?> createRepository(final Class<?> entityClass) {
		final boolean isEntity = this.entityManagerFactory.getMetamodel().getEntities().stream()
				.anyMatch(each -> each.getJavaType().equals(entityClass));
		if (!isEntity) {
			// Wrapped in an unchecked exception because the computeIfAbsent function cannot throw
			// a checked one; nothing is cached for the class, so each later call fails the same
			// way.
			throw new IllegalArgumentException(new RepositoryForClassNotDefinedException(entityClass));
		}
		final BasicModelEntityRepository repository = new BasicModelEntityRepository(entityClass);
		this.applicationContext.getAutowireCapableBeanFactory().autowireBean(repository);
		return (BasicModelEntityRepository<?, ?>) this.applicationContext.getAutowireCapableBeanFactory()
				.initializeBean(repository, entityClass.getName() + "Repository");
	}
}
