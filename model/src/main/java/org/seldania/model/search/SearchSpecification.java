package org.seldania.model.search;

import com.blazebit.persistence.CriteriaBuilder;

/**
 * Restricts a query: applied to the criteria builder of the entity before it runs.
 */
public interface SearchSpecification {

	void apply(CriteriaBuilder<?> criteriaBuilder);
}
