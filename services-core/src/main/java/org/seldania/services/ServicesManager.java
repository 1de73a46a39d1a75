/*
 * Indexes every Spring @Service bean that is a BasicModelEntityService by its model class once
 * this bean's properties are set. It then hands out the service for an entity or class, falling
 * back to the service registered for Model.
 */
package org.seldania.services;

import java.util.HashMap;
import java.util.Map;

import org.seldania.model.entity.BasicModelEntity;
import org.seldania.model.entity.Model;
import org.seldania.model.exception.RepositoryForClassNotDefinedException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class ServicesManager implements InitializingBean {

	@Autowired
	private ApplicationContext applicationContext;

	private Map<Class<?>, BasicModelEntityService<?, ?>> services;

	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	/**
	 * If two services report the same model class, the later put replaces the earlier one.
	 */
	protected void init() {
		this.services = new HashMap<>();

		Map<String, Object> serviceBeans = this.applicationContext.getBeansWithAnnotation(Service.class);
		serviceBeans.forEach((eachKey, eachValue) -> {
			if (eachValue instanceof BasicModelEntityService) {
				BasicModelEntityService<?, ?> basicModelEntityService = (BasicModelEntityService<?, ?>) eachValue;
				this.services.put(basicModelEntityService.getModelClass(), basicModelEntityService);
			}
		});
	}

	@SuppressWarnings("unchecked")
	public <T extends BasicModelEntity<?>> BasicModelEntityService<T, ?> getService(T object) throws RepositoryForClassNotDefinedException {		
		return this.getService((Class<T>) object.getClass());
	}

	@SuppressWarnings("unchecked")
	public <T extends BasicModelEntity<?>> BasicModelEntityService<T, ?> getService(Class<T> clazz) {
		BasicModelEntityService<?, ?> service = this.services.get(clazz);
		if (service == null) {
			service = this.services.get(Model.class);			
		}
		return (BasicModelEntityService<T, ?>) service;
	}

}
