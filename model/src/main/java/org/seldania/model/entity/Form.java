/*
 * Stores a form: its ordered fields, an optional shared template, the submit button text and the
 * mail settings for submissions. The fields are owned by the form: they are saved, loaded and
 * deleted with it. The template is only referenced.
 */
package org.seldania.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

/**
 * A form to fill in on a web page: its fields in order, an optional template that frames it, the text of its
 * submit button, and the mail that carries each submission (to, from, subject and the text before the answers).
 */
@Entity
public class Form extends Model {

	private static final long serialVersionUID = 1L;

	private String name;

	private String description;

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "form_id")
	@OrderColumn
	private List<FormField> fieldsList = new ArrayList<>();

	/**
	 * Not cascaded, so a template must already be stored before a form that points at it is saved;
	 * several forms may share one template.
	 */
	@ManyToOne
	private FormTemplate template;

	private String submitButtonText;

	private String emailTo;

	private String emailFrom;

	private String emailSubject;

	/**
	 * A LOB so the text before the answers can exceed an ordinary column length.
	 */
	@Lob
	private String emailBody;

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public List<FormField> getFieldsList() {
		return this.fieldsList;
	}

	public void setFieldsList(final List<FormField> fieldsList) {
		this.fieldsList = fieldsList;
	}

	public FormTemplate getTemplate() {
		return this.template;
	}

	public void setTemplate(final FormTemplate template) {
		this.template = template;
	}

	public String getSubmitButtonText() {
		return this.submitButtonText;
	}

	public void setSubmitButtonText(final String submitButtonText) {
		this.submitButtonText = submitButtonText;
	}

	public String getEmailTo() {
		return this.emailTo;
	}

	public void setEmailTo(final String emailTo) {
		this.emailTo = emailTo;
	}

	public String getEmailFrom() {
		return this.emailFrom;
	}

	public void setEmailFrom(final String emailFrom) {
		this.emailFrom = emailFrom;
	}

	public String getEmailSubject() {
		return this.emailSubject;
	}

	public void setEmailSubject(final String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailBody() {
		return this.emailBody;
	}

	public void setEmailBody(final String emailBody) {
		this.emailBody = emailBody;
	}
}
