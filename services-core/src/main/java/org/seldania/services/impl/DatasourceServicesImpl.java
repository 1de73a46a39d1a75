/*
 * Reads BasicModel instances through repositories or Blaze-Persistence criteria queries. getAll
 * loads every row from the class's repository and sorts the list in place by a reflected getName
 * value, resolving LocalizedString names in the current message locale; findById delegates to the
 * repository. The streamAll overloads all funnel into the four-argument variant. It builds a
 * criteria query on either the injected or a named EntityManager, applies the optional
 * specification, copies its parameters onto a Hibernate query and streams the results with a
 * fetch-size hint.
 */
package org.seldania.services.impl;

import com.blazebit.persistence.CriteriaBuilder;
import com.blazebit.persistence.CriteriaBuilderFactory;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.query.Query;
import org.seldania.model.BasicModel;
import org.seldania.model.entity.LocalizedString;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.model.repository.JpaRepositoryFactory;
import org.seldania.model.search.SearchSpecification;
import org.seldania.services.DatasourceServices;
import org.seldania.services.exception.NoClassParentRelationDefinedException;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class DatasourceServicesImpl implements DatasourceServices {

	/**
	 * Passed as the Hibernate fetch-size hint, i.e. how many rows the JDBC driver pulls per round
	 * trip while the stream is read.
	 */
	private static int DEFAULT_HINT_FETCH_SIZE = 50;
	
	@Autowired
	private JpaRepositoryFactory repositoryFactory;
	
	@Autowired
	private ApplicationContext appContext;
	
	@Autowired
	private EntityManager entityManager;
	
	@Autowired
	protected CriteriaBuilderFactory criteriaBuilderFactory;
	
	@Autowired
	private LocalizedMessageService messageService; 
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BasicModel<?>> List<T> getAll(Class<T> clazz) throws RepositoryForClassNotDefinedException {
		List<T> items = (List<T>) this.repositoryFactory.getRepository(clazz).findAll();
		// An empty list is returned as is; a non-empty one is sorted in place.
		if (!items.isEmpty()) {
			// This is somehow dangerous because relies in a T class model having a method called getName.
			Collections.sort(items, new Comparator<BasicModel<?>>() {
				// Any failure while reading the names makes both items compare as equal.
				@Override
				public int compare(BasicModel<?> model1, BasicModel<?> model2) {
					try {
						if (model1.getClass().getMethod("getName") == null) {
							return 0;
						} else {
							Object name1 = model1.getClass().getMethod("getName").invoke(model1);
							// A null name sorts first; two null names compare as equal.
							if (name1 == null) {
								return model2.getClass().getMethod("getName").invoke(model2) == null ? 0 : -1;
							} else {
								// The second item's name is cast to the same type as the first; a
								// mismatch throws ClassCastException, which the catch turns into
								// 0.
								if (name1 instanceof LocalizedString) {
									LocalizedString name2 = (LocalizedString) model2.getClass().getMethod("getName").invoke(model2);
									if (name2 == null) {
										return 1;
									}
									// A name missing in the current locale becomes "" and so sorts
									// before any translated name.
									String s1 = Optional.ofNullable(((LocalizedString) name1).get(messageService.getLocale())).orElse("");
									String s2 = Optional.ofNullable(name2.get(messageService.getLocale())).orElse("");
									// Stripping accents makes "Ávila" compare as "Avila", placing
									// it before "Bilbao"; the comparison stays case-sensitive, so
									// "Zeta" sorts before "alpha".
									return StringUtils.stripAccents(s1).compareTo(StringUtils.stripAccents(s2));
								} else {
									String name2 = (String) model2.getClass().getMethod("getName").invoke(model2);							
									if (name2 == null) {
										return 1;
									} else {
										return StringUtils.stripAccents((String) name1).compareTo(StringUtils.stripAccents(name2));
									}
								}
							}							
						}
					} catch (Exception e) {
						return 0;
					}
				}
			});
		}
		return items;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BasicModel<Long>> T findById(Class<T> clazz, Long id) throws RepositoryForClassNotDefinedException {
		return (T) this.repositoryFactory.getRepository(clazz).findById(id);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T extends BasicModel<String>> T findById(Class<T> clazz, String id) throws RepositoryForClassNotDefinedException {
		return (T) this.repositoryFactory.getRepository(clazz).findById(id);
	}

	@Override
	public <T extends BasicModel<?>> List<T> getAll(Class<T> clazz, Object parent) throws NoClassParentRelationDefinedException {
		// No parent relation is implemented, so every call is rejected.
		throw new NoClassParentRelationDefinedException(clazz, parent.getClass());
	}

	@Override
    public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz) throws RepositoryForClassNotDefinedException {
        // Delegates with no specification and the injected EntityManager.
        return streamAll(clazz, null, null);
    }
    
    @Override
    public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz, String entityManagerBeanName) throws RepositoryForClassNotDefinedException {
        return streamAll(clazz, null, entityManagerBeanName);
    }

    @Override
    public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> clazz, SearchSpecification searchSpecification) throws RepositoryForClassNotDefinedException {
        return streamAll(clazz, searchSpecification, null);
    }

    @Override
    public <T extends BasicModel<?>> Stream<T> streamAll(Class<T> entityClass, SearchSpecification searchSpecification, String entityManagerBeanName) throws RepositoryForClassNotDefinedException {
        // A non-blank bean name selects that EntityManager from the application context; null or
        // blank uses the injected one.
        EntityManager entityManager  = null;
        if(StringUtils.isNotBlank(entityManagerBeanName)){
            entityManager = (EntityManager) appContext.getBean(entityManagerBeanName);
        }else{
            entityManager = this.entityManager;
        }
        // The specification, when given, adds its restrictions to this builder before the query
        // string is read.
        final CriteriaBuilder<T> cb = this.criteriaBuilderFactory.create(entityManager, entityClass);
        
        if (searchSpecification != null) {
        	searchSpecification.apply(cb);
        }
        Query<T> query = entityManager.createQuery(cb.getQueryString())
                            .setHint("org.hibernate.fetchSize", DEFAULT_HINT_FETCH_SIZE)
                            .unwrap(Query.class); 
        // The string holds the specification's parameters by name only, so their values are copied.
        cb.getParameters().forEach(parameter -> query.setParameter(parameter.getName(), cb.getParameterValue(parameter.getName())));
        // The returned stream is backed by an open Hibernate result cursor, so callers should
        // close it once done.
        return query.stream();
        
    }
	
	public class NoClassParentRelationDefined extends Exception {
		
		private static final long serialVersionUID = 1L;

		/**
		 * The message names both classes; a null parent would throw NullPointerException here.
		 */
		public NoClassParentRelationDefined(final Class<?> clazz, final Class<?> parent) {
			super("Can't find items for class " + clazz.getName() + " with parent " + parent.getName());
		}
	}

}
