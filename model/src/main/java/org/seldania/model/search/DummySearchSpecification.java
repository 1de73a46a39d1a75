/*
 * Lets callers needing a SearchSpecification run a query without adding any restriction.
 */
package org.seldania.model.search;

import com.blazebit.persistence.CriteriaBuilder;

/**
 * A specification that restricts nothing.
 */
public class DummySearchSpecification implements SearchSpecification {

	@Override
	public void apply(final CriteriaBuilder<?> criteriaBuilder) {
	}
}
