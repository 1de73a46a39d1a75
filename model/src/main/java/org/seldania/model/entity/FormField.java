package org.seldania.model.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;

import org.seldania.model.enums.FormFieldType;

/**
 * A field of a form: what it renders as, its texts (description, placeholder, value), an extra CSS class, the
 * options of a combo box, whether it is required and its validation rules. A field tied to an entity application
 * takes its data from that application and renders nothing in the form.
 */
@Entity
public class FormField extends Model {

	private static final long serialVersionUID = 1L;

	private String name;

	@Enumerated(EnumType.STRING)
	private FormFieldType type;

	private String description;

	private String placeholder;

	private String value;

	private String customStyle;

	@ElementCollection(fetch = FetchType.EAGER)
	@OrderColumn
	private List<String> optionsList = new ArrayList<>();

	private boolean required;

	@OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	@JoinColumn(name = "field_id")
	@OrderColumn
	private List<FormFieldValidationRule> validationRules = new ArrayList<>();

	private String entityApplication;

	public FormField() {
	}

	/**
	 * A new, unsaved field with the content of the given one; the lists are copied, the rules are shared.
	 */
	public FormField(final FormField field) {
		this.name = field.name;
		this.type = field.type;
		this.description = field.description;
		this.placeholder = field.placeholder;
		this.value = field.value;
		this.customStyle = field.customStyle;
		this.optionsList = new ArrayList<>(field.optionsList);
		this.required = field.required;
		this.validationRules = new ArrayList<>(field.validationRules);
		this.entityApplication = field.entityApplication;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public FormFieldType getType() {
		return this.type;
	}

	public void setType(final FormFieldType type) {
		this.type = type;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getPlaceholder() {
		return this.placeholder;
	}

	public void setPlaceholder(final String placeholder) {
		this.placeholder = placeholder;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

	public String getCustomStyle() {
		return this.customStyle;
	}

	public void setCustomStyle(final String customStyle) {
		this.customStyle = customStyle;
	}

	public List<String> getOptionsList() {
		return this.optionsList;
	}

	public void setOptionsList(final List<String> optionsList) {
		this.optionsList = optionsList;
	}

	public boolean isRequired() {
		return this.required;
	}

	public void setRequired(final boolean required) {
		this.required = required;
	}

	public List<FormFieldValidationRule> getValidationRules() {
		return this.validationRules;
	}

	public void setValidationRules(final List<FormFieldValidationRule> validationRules) {
		this.validationRules = validationRules;
	}

	public String getEntityApplication() {
		return this.entityApplication;
	}

	public void setEntityApplication(final String entityApplication) {
		this.entityApplication = entityApplication;
	}
}
