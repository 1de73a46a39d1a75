package org.seldania.model.repository;

import org.seldania.model.entity.Form;
import org.springframework.stereotype.Repository;

@Repository
public class FormRepository extends BasicModelEntityRepository<Form, Long> {

	public FormRepository() {
		super(Form.class);
	}

	/**
	 * The form with its template and fields, or null.
	 */
	public Form findOne(final Long id) {
		return this.findById(id);
	}
}
