/*
 * Builds the persistence beans in dependency order. The data source feeds the entity manager
 * factory, which in turn backs the transaction manager, the shared entity manager and the
 * Blaze-Persistence criteria builder factory. @EnableTransactionManagement makes @Transactional
 * methods run in JPA transactions, and the component scan picks up the repositories next to
 * RepositoryManager.
 */
package org.seldania.model.config;

import com.blazebit.persistence.Criteria;
import com.blazebit.persistence.CriteriaBuilderFactory;

import java.util.Properties;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.seldania.model.repository.RepositoryManager;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.SharedEntityManagerCreator;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * The model's persistence: a data source from the "model.datasource.*" properties (by default a private H2 database
 * in memory), the entity manager factory over org.seldania.model, transactions, the shared entity manager, the
 * Blaze-Persistence criteria builder factory and the repositories.
 */
@Configuration
@EnableTransactionManagement
@ComponentScan(basePackageClasses = RepositoryManager.class)
public class ModelConfig {

	@Bean
	public DataSource dataSource(@Value("${model.datasource.url:}") final String url,
			@Value("${model.datasource.username:sa}") final String username,
			@Value("${model.datasource.password:}") final String password) {
		// An empty URL selects a new H2 in-memory database whose random UUID name gives each
		// context its own data. DB_CLOSE_DELAY=-1 keeps that database alive after its last
		// connection closes. DriverManagerDataSource opens a new connection on each request, with
		// no pooling.
		return new DriverManagerDataSource(url.isEmpty() ? "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1" : url,
				username, password);
	}

	@Bean
	public LocalContainerEntityManagerFactoryBean entityManagerFactory(final DataSource dataSource,
			@Value("${model.jpa.hbm2ddl:update}") final String hbm2ddl) {
		final LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
		factory.setDataSource(dataSource);
		// Only entities under org.seldania.model are mapped, including the converters marked
		// autoApply.
		factory.setPackagesToScan("org.seldania.model");
		factory.setJpaVendorAdapter(new HibernateJpaVendorAdapter());
		final Properties properties = new Properties();
		// The default "update" makes Hibernate create or alter the schema to match the entities at
		// startup.
		properties.setProperty("hibernate.hbm2ddl.auto", hbm2ddl);
		// Quotes every table and column name, so names that are SQL reserved words still work.
		properties.setProperty("hibernate.globally_quoted_identifiers", "true");
		factory.setJpaProperties(properties);
		return factory;
	}

	@Bean
	public PlatformTransactionManager transactionManager(final EntityManagerFactory entityManagerFactory) {
		return new JpaTransactionManager(entityManagerFactory);
	}

	@Bean
	public EntityManager entityManager(final EntityManagerFactory entityManagerFactory) {
		// A shared proxy that can be injected into singletons; each call goes to the entity
		// manager bound to the current transaction.
		return SharedEntityManagerCreator.createSharedEntityManager(entityManagerFactory);
	}

	@Bean
	public CriteriaBuilderFactory criteriaBuilderFactory(final EntityManagerFactory entityManagerFactory) {
		// Uses Blaze-Persistence's default criteria configuration over the same entity manager
		// factory.
		return Criteria.getDefault().createCriteriaBuilderFactory(entityManagerFactory);
	}
}
