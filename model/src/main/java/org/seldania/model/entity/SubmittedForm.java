package org.seldania.model.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * What a user sent through a form: the form's id and, as JSON, each field name with its array of values.
 */
@Entity
public class SubmittedForm extends Model {

	private static final long serialVersionUID = 1L;

	private Long formId;

	@Lob
	private String formContent;

	public Long getFormId() {
		return this.formId;
	}

	public void setFormId(final Long formId) {
		this.formId = formId;
	}

	public String getFormContent() {
		return this.formContent;
	}

	public void setFormContent(final String formContent) {
		this.formContent = formContent;
	}
}
