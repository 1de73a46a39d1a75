/*
 * Writes the HTML for a single form field into a JATL builder supplied by the caller, choosing the
 * markup by field type. Each input type is wrapped in a div with a form-field class, which can
 * hold a statement div with the field description above the control. Label fields render only
 * their description. Fields tied to an entity application, and types not handled by the switch,
 * produce no markup. The element ids and names written here are the field names that
 * FormFieldValidationRenderService later queries by id.
 */
package org.seldania.services.render;

import com.googlecode.jatl.Html;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.seldania.model.entity.FormField;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormFieldRenderService {

	@Autowired
	private LocalizedMessageService messageSource;

	public void renderHtmlField(final boolean isPreview, final Html html, final FormField field) {

		// Fields tied to an entity application are skipped entirely before the type is even
		// examined.
		if (field.getEntityApplication() != null) {
			return;
		}
		
		switch (field.getType()) {
		case LABEL:
			renderLabelField(html, field.getDescription());
			break;
		case TEXT:
			renderTextField(html, field);
			break;
		case TEXT_AREA:
			renderTextAreaField(html, field);
			break;
		case BUTTON:
			renderButtonField(html, field);
			break;
		case CHECK_BOX:
			renderCheckBoxField(html, field);
			break;
		case BOOLEAN:
			renderBooleanField(html, field);
			break;
		case COMBO_BOX:
			renderComboBoxField(html, field);
			break;
		default:
			break;
		}
	}

	/**
	 * This is called just after each wrapper div opens, so the statement sits inside the wrapper,
	 * above the control.
	 */
	private void renderStatement(final Html html, final FormField field) {
		final String statement = field.getDescription();

		/* Disable statement when empty */
		if (StringUtils.isBlank(statement)) {
			return;
		}

		html.div()
		.classAttr("statement")
		.text(statement)
		.end();
	}
	
	private void renderLabelField(final Html html, final String labelText) {
		if (StringUtils.isNotBlank(labelText)) {
			html.div()
			.classAttr("label-field")
			.label()
			.text(labelText)
			.end()
			.end();
		}
	}

	private void renderTextField(final Html html, final FormField field) {
		/* Render placeholder */
		String placeholder = "";
		// A blank placeholder is still written, as an empty placeholder attribute.
		if (StringUtils.isNotBlank(field.getPlaceholder())) {
			placeholder = field.getPlaceholder();
		}

		html
		.div()
		.classAttr("form-field text-field");

		/* Render associated statement */
		renderStatement(html, field);

		html
		.input()
		.type("text")
		.id(field.getName())
		.name(field.getName())
		.attr("placeholder", placeholder)
		.end()
		.end();
	}

	private void renderTextAreaField(final Html html, final FormField field) {
		/* Render placeholder */
		String placeholder = "";
		if (StringUtils.isNotBlank(field.getPlaceholder())) {
			// This is escaped now because it ends up inside the raw textarea string below.
			placeholder = StringEscapeUtils.escapeHtml(field.getPlaceholder());
		}

		html
		.div()
		.classAttr("form-field text-area-field");

		/* Render associated statement */
		renderStatement(html, field);

		/* Raw markup is not escaped by the builder, so attribute values are escaped here */
		final String name = StringEscapeUtils.escapeHtml(field.getName());
		// The single end() closes the wrapper div, because the raw string already contains the
		// complete textarea element.
		html.raw("<textarea id=\"" + name + "\" name=\"" + name + "\" placeholder=\"" + placeholder + "\"></textarea>")
		.end();
	}

	private void renderButtonField(final Html html, final FormField field) {
		html
		.div()
		.classAttr("form-field button-field");

		/* Render associated statement */
		renderStatement(html, field);

		html
		.button()
		.id(field.getName())
		.name(field.getName())
		.text(field.getValue())
		.end()
		.end();
	}

	private void renderCheckBoxField(final Html html, final FormField field) {
		// The hidden input named after the field starts out holding this localized unchecked text.
		// The visible checkbox has no name, so only the hidden input's value is submitted.
		final String uncheckedValue = this.messageSource.getMessage("forms.field.checkbox.unchecked");

		html
		.div()
		.classAttr("form-field checkbox-field");

		/* Render associated statement */
		renderStatement(html, field);

		html
		.label()
		.classAttr("checkbox-container")
		.text(field.getValue())
		.input()
		.type("hidden")
		.id(field.getName())
		.name(field.getName())
		.value(uncheckedValue)
		.input()
		.type("checkbox")
		.onclick("checkBoxChangeValue('" + StringEscapeUtils.escapeJavaScript(field.getName()) + "')")
		.span()
		.classAttr("checkmark")
		.end()
		.end()
		.end();
	}

	private void renderBooleanField(final Html html, final FormField field) {
		final String yesText = this.messageSource.getMessage("forms.field.boolean.yes");
		final String noText = this.messageSource.getMessage("forms.field.boolean.no");

		html
		.div()
		.classAttr("form-field boolean-field");

		/* Render associated statement */
		renderStatement(html, field);

		// Both radios share the field name, so they form one group whose submitted value is the
		// localized yes or no text.
		html
		.div()
		.input()
		.type("radio")
		.id(field.getName())
		.name(field.getName())
		.value(yesText)
		.text(yesText)
		.input()
		.type("radio")
		.id(field.getName())
		.name(field.getName())
		.value(noText)
		.text(noText)
		.end()
		.end();
	}

	private void renderComboBoxField(final Html html, final FormField field) {
		html
		.div()
		.classAttr("form-field combo-box-field");

		/* Render associated statement */
		renderStatement(html, field);

		html.div()
		.select()
		.id(field.getName())
		.name(field.getName());
		
		/* Render placeholder as first option with an empty value */
		if (StringUtils.isNotBlank(field.getPlaceholder())) {
			// Its empty value is what the required-field check for COMBO_BOX compares against '',
			// so leaving the placeholder selected fails that check.
			html.option()
			.classAttr("placeholder")
			.value("")
			.text(field.getPlaceholder())
			.end();
		}

		/* Render options */
		for (final String option : field.getOptionsList()) {
			html
			.option()
			.value(option)
			.text(option)
			.end();
		}
		// These calls close, in order, the select, the inner div and the wrapper div.
		html.end().end().end();
	}

}
