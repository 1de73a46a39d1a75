/*
 * Builds the complete HTML for a dynamic form as one string and then appends the scripts that
 * drive it. The template's styles, header and footer are written around a fixed layout: title,
 * description, hidden name and id fields, one wrapper per field, a submit button and a message
 * area. Each field's own markup comes from FormFieldRenderService. The script tags come from
 * FormScriptsRenderService and follow all of the markup.
 */
package org.seldania.services.render;

import com.googlecode.jatl.Html;

import java.io.StringWriter;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.seldania.model.entity.Form;
import org.seldania.model.entity.FormField;
import org.seldania.model.entity.FormTemplate;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormRenderService {
	@Autowired
	private LocalizedMessageService messageSource;

	@Autowired
	private FormFieldRenderService formFieldRenderService;

	@Autowired
	private FormScriptsRenderService formScriptsRenderService;

	public static final String FORM_NAME_FIELD = "hiddenFormName";
	public static final String FORM_ID_FIELD = "hiddenFormId";

	/**
	 * Returns an empty string when there is no form or when it has no fields, so callers never
	 * receive an empty form shell. Otherwise it returns the markup followed directly by the script
	 * tags.
	 */
	public String renderHtml(boolean isPreview, Form form) {
		// jump void form
		if (form == null || CollectionUtils.isEmpty(form.getFieldsList())) {
			return "";
		}
		// get attached template definition
		FormTemplate template = form.getTemplate();

		// Every call to end() closes the most recently opened element, so each open below has to
		// be paired with an end() in the same order.
		StringWriter writer = new StringWriter();
		Html html = new Html(writer);
		html.head();
		addTemplateStyles(html, template);
		html.end()
				.body()
				.div()
				.classAttr("dynamic-form");
		addTemplateHeader(html, template);
		// The third end() closes form-declaration, so the form element and the footer are
		// rendered inside the dynamic-form div. The form's id is its name, and the scripts find it with
		// [id='name'].
		html.div()
				.classAttr("form-declaration")
				.div()
				.classAttr("form-title")
				.text(form.getName())
				.end()
				.div()
				.classAttr("form-description")
				.text(form.getDescription())
				.end()
				.end()
				.form()
				.classAttr("custom")
				.id(form.getName());
		// Both containers open inside the form element, so the hidden inputs, the fields and the
		// button are all submitted when the form is serialized.
		html.div()
				.classAttr("form-container")
				.div()
				.classAttr("form-content");

		// Render hidden fields
		renderHiddenFields(html, form);

		// Render HTML for field
		renderHtmlFields(html, form, isPreview);

		// Render Submit button
		renderHtmlSubmitButton(html, form, isPreview);

		// The message div sits inside the form, which is where the scripts look for "[id='name']
		// .message". The five end() calls close form-message, message, form-content,
		// form-container and then the form.
		html.div()
				.classAttr("message")
				.div()
				.classAttr("form-message")
				.end()
				.end()
				.end()
				.end()
				.end();

		// The footer is added after the form has closed but while dynamic-form is still open. The
		// two end() calls then close dynamic-form and body.
		addTemplateFooter(html, template);
		html.end()
				.end();

		// The script tags are built separately and appended after the markup. The jQuery import
		// comes first because the later functions use $.
		StrBuilder scriptsBuilder = new StrBuilder();
		// IMPORTS
		formScriptsRenderService.renderImportsScript(scriptsBuilder);
		//Core Script functions
		formScriptsRenderService.renderCheckboxScript(form, scriptsBuilder);
		// VALIDATIONS
		formScriptsRenderService.renderValidationScript(form, scriptsBuilder);
		//SUBMIT
		formScriptsRenderService.renderSubmitScript(form, isPreview, scriptsBuilder);

		return writer.toString() + scriptsBuilder.toString();
	}

	/**
	 * Styles, header and footer are inserted with raw(), so the template content goes into the
	 * page without escaping.
	 */
	private void addTemplateStyles(Html html, FormTemplate template) {
		if (template != null) {
			if (template.getStyles() != null) {
				String styles = new String(template.getStyles());
				html.raw(styles);
			}
		}
	}

	private void addTemplateHeader(Html html, FormTemplate template) {
		if (template != null) {
			if (template.getHeader() != null) {
				String header = new String(template.getHeader());
				html.div()
						.classAttr("form-header")
						.raw(header)
						.end();
			}
		}
	}

	private void addTemplateFooter(Html html, FormTemplate template) {
		if (template != null) {
			if (template.getFooter() != null) {
				String footer = new String(template.getFooter());
				html.div()
						.classAttr("form-footer")
						.raw(footer)
						.end();
			}
		}
	}

	private void renderHiddenFields(Html html, Form form) {
		renderHiddenFormNameField(html, form);
		renderHiddenFormIdField(html, form);
	}

	private void renderHiddenFormNameField(Html html, Form form) {
		renderHiddenField(html, FORM_NAME_FIELD, form.getName());
	}

	/**
	 * A form with no id gets no id input at all, while the name input is always written.
	 */
	private void renderHiddenFormIdField(Html html, Form form) {
		if (form.getId() == null) {
			return;
		}
		renderHiddenField(html, FORM_ID_FIELD, form.getId().toString());
	}

	/**
	 * Each hidden input gets its own div. When the value is null or empty, the value attribute is
	 * left out instead of being written blank.
	 */
	private void renderHiddenField(Html html, String fieldName, String fieldValue) {
		html.div()
				.input()
				.type("hidden")
				.id(fieldName)
				.name(fieldName);
		if (StringUtils.isNotEmpty(fieldValue)) {
			html.value(fieldValue);
		}
		html.end()
				.end();
	}

	/**
	 * A field whose custom style is "wide" gets the class "dynamic-form-field wide". A null style
	 * leaves only the base class.
	 */
	private void renderHtmlFields(Html html, Form form, boolean isPreview) {
		List<FormField> fields = form.getFieldsList();
		for (FormField field : fields) {
			FormField formField = new FormField(field);
			String cssClass = "dynamic-form-field";
			if (formField.getCustomStyle() != null) {
				cssClass += " " + formField.getCustomStyle();
			}
			html.div()
					.classAttr(cssClass);
			formFieldRenderService.renderHtmlField(isPreview, html, formField);
			html.end();
		}
	}

	/**
	 * The onclick handler calls doSubmit(), which FormScriptsRenderService defines in the submit
	 * script.
	 */
	private void renderHtmlSubmitButton(Html html, Form form, boolean isPreview) {
		String submitButtonLabel = getSubmitButtonText(form);
		html.div()
				.classAttr("dynamic-form-submit-button")
				.button()
				.classAttr("button")
				.onclick("doSubmit()");
		// In preview the button is rendered disabled. The attribute goes before the text, as jatl
		// drops attributes set once an element's content has started.
		if (isPreview) {
			html.disabled("true");
		}
		html.text(submitButtonLabel)
				.end()
				.end();
	}

	/**
	 * Text that is blank or whitespace only, such as "  ", falls back to the localized
	 * "forms.default.submit" message.
	 */
	private String getSubmitButtonText(Form form) {
		if (StringUtils.isNotBlank(form.getSubmitButtonText())) {
			return form.getSubmitButtonText();
		}

		return messageSource.getMessage("forms.default.submit");
	}
	

}
