package org.seldania.test;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.TestInstance;
import org.springframework.test.context.transaction.TestTransaction;

/**
 * Base of the repository tests: the shared entity manager, and commits inside a test transaction.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public abstract class SeldaniaRepositoryTest {

	@PersistenceContext
	protected EntityManager entityManager;

	/**
	 * Runs once before the class's tests; subclasses prepare their fixtures here.
	 */
	@BeforeAll
	protected void init() {
	}

	/**
	 * Commits the test transaction; what follows runs without one.
	 */
	protected void commit() {
		TestTransaction.flagForCommit();
		TestTransaction.end();
	}

	/**
	 * Commits the test transaction and starts a new one.
	 */
	protected void commitAndStart() {
		this.commit();
		TestTransaction.start();
		this.entityManager.joinTransaction();
	}
}
