/*
 * Finds the service that handles a given model entity or model class. Once every singleton exists,
 * init scans the beans annotated with @Service and records each BasicModelEntityService under the
 * class its getModelClass returns, and getService then reads that map. A Model class with no entry
 * gets a DefaultModelService from the context, built with the class as argument. That instance is
 * cached in the map, so later lookups reuse it.
 */
package org.seldania.services.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.Model;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.seldania.services.exception.ServiceForClassNotDefinedException;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Keeps one service per model class. The map is filled once, when every singleton exists (it holds
 * this bean's fellow services), and later calls may add to it.
 */
@SuppressWarnings("rawtypes")
@Service
public class ServiceManager implements SmartInitializingSingleton {

	@Autowired
	private ApplicationContext applicationContext;

	private Map<Class<?>, BasicModelEntityService<?, ?>> services;

	@Override
	public void afterSingletonsInstantiated() {
		this.init();
	}

	protected void init() {
		this.services = Collections.synchronizedMap(new HashMap<>());
		final Map<String, Object> serviceBeans =
				this.applicationContext.getBeansWithAnnotation(Service.class);

		serviceBeans.forEach((eachKey, eachValue) -> {
			if(eachValue instanceof BasicModelEntityService) {
				BasicModelEntityService basicModelEntityService = (BasicModelEntityService) eachValue;
				// If two services report the same model class, the one visited later replaces the
				// earlier one.
				this.services.put(basicModelEntityService.getModelClass(), basicModelEntityService);
			}
		});
	}

	public <ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> BasicModelEntityService<ENTITY, ID_TYPE> getService(final ENTITY object)
			throws RepositoryForClassNotDefinedException {
		// Keys on the runtime class, so a subclass instance needs its own entry or the Model
		// fallback.
		return this.getService((Class<ENTITY>) object.getClass());
	}

	@SuppressWarnings("unchecked")
	public <ENTITY extends BasicModelEntity<ID_TYPE>, ID_TYPE> BasicModelEntityService<ENTITY, ID_TYPE> getService(final Class<ENTITY> clazz) {
		BasicModelEntityService<?, ?> service = this.services.get(clazz);

		// Only Model subtypes get the fallback; any other class without a registered service ends
		// in ServiceForClassNotDefinedException.
		if (service == null && Model.class.isAssignableFrom(clazz)) {
			service = this.applicationContext.getBean(DefaultModelService.class, clazz);
			this.services.put(clazz, service);
		}

		if (service == null) {
			throw new ServiceForClassNotDefinedException(clazz.getName());
		}

		return (BasicModelEntityService<ENTITY, ID_TYPE>) service;
	}
}
