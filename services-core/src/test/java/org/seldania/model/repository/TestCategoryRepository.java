/*
 * Test repository for TestCategory with Long ids; the base class receives the entity class.
 */
package org.seldania.model.repository;

import org.seldania.model.entity.TestCategory;
import org.springframework.stereotype.Repository;

@Repository
public class TestCategoryRepository extends BasicModelEntityRepository<TestCategory, Long> {

	public TestCategoryRepository() {
		super(TestCategory.class);
	}
}
