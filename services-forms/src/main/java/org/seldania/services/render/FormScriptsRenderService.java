/*
 * Generates the JavaScript blocks appended after a rendered form: the jQuery import, a checkbox
 * toggle, a validation() function and a doSubmit() function. doSubmit() runs validation() first.
 * Outside preview it then posts the serialized form over AJAX. Both the validation messages and
 * the submit messages are written into the form's .message div, which the selector
 * "[id='formName']" locates. The user-visible strings are looked up through
 * LocalizedMessageService.
 */
package org.seldania.services.render;

import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.seldania.model.entity.Form;
import org.seldania.model.entity.FormField;
import org.seldania.services.FormService;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class FormScriptsRenderService {
	@Value("${forms.server.name}")
	private String FORMS_SERVER_NAME;
	@Value("${forms.server.port}")
	private String FORMS_SERVER_PORT;
	/**
	 * When the property is absent, the SpEL default leaves this field null instead of failing at
	 * startup.
	 */
	@Value("${forms.server.servicePath:#{null}}")
	private String FORMS_SERVER_PATH;

	@Autowired
	private LocalizedMessageService messageSource;
	@Autowired
	private FormService formService;
	@Autowired
	private FormFieldValidationRenderService formFieldValidationRenderService;

	/**
	 * Loads jQuery from the public Google CDN. The functions generated below depend on $.
	 */
	public void renderImportsScript(StrBuilder scriptsBuilder) {
		// jQuery for help form validation.
		scriptsBuilder.appendln("<script src=\"https://ajax.googleapis.com/ajax/libs/jquery/3.4.0/jquery.min.js\"></script>");
	}

	/**
	 * The generated function swaps a field's value between the localized checked and unchecked
	 * strings. Any value other than the checked string, including an empty one, becomes the
	 * checked string.
	 */
	public void renderCheckboxScript(Form form, StrBuilder scriptsBuilder) {
		final String checkedValue = this.messageSource.getMessage("forms.field.checkbox.checked");
		final String uncheckedValue = this.messageSource.getMessage("forms.field.checkbox.unchecked");
		scriptsBuilder.appendln("<script>")
				.appendln("function checkBoxChangeValue(fieldName) {")
				.appendln("var field=$('#'+fieldName);")
				.appendln("var newValue = field.val() === '" + checkedValue + "' ? \t'" + uncheckedValue + "' : '" + checkedValue + "';")
				.appendln("field.val(newValue);")
				.appendln("}")
				.appendln("</script>");
	}


	/**
	 * The name is escaped for JavaScript because it is placed inside quoted selector strings. The
	 * attribute selector still matches when the name contains spaces or characters that a #id
	 * selector would reject.
	 */
	public void renderSubmitScript(Form form, boolean isPreview, StrBuilder scriptsBuilder) {
		final String formName = StringEscapeUtils.escapeJavaScript(form.getName());
		scriptsBuilder.appendln("<script>")
				.appendln("function doSubmit() {")
				.appendln("$(\".dynamic-form-submit-button .button\").prop(\"disabled\", true);")
				.appendln("if (validation()) {");
		// Preview only logs to the console, so no request is ever sent. Outside preview, a 200
		// status in the response body shows the success message and anything else shows the error
		// message.
		if (isPreview) {
			scriptsBuilder.appendln("console.log(\"DO SUBMIT\");");
		} else {
			scriptsBuilder.appendln("$.ajax({")
					.appendln("type: 'POST',")
					.appendln("url : '" + formService.getSubmitServiceUrl() + "',")
					.appendln("data : $(\"[id='" + formName + "']\").serialize(),")
					.appendln("success : function (response) {")
					.appendln("if (response.status === 200) {")
					.appendln("$(\"[id='" + formName + "'] .message\").html(\"<div class='success form-message'>" + this.messageSource.getMessage("forms.submit.success") + "</div>\")")
					.appendln("} else {")
					.appendln("$(\"[id='" + formName + "'] .message\").html(\"<div class='error form-message'>" + this.messageSource.getMessage("forms.submit.error") + "</div>\");")
					.appendln("}")
					.appendln("},")
					.appendln("error: function (error) {")
					.appendln("$(\"[id='" + formName + "'] .message\").html(\"<div class='error form-message'>" + this.messageSource.getMessage("forms.submit.error") + "</div>\");")
					.appendln("},")
					.appendln("});");
		}
		scriptsBuilder.appendln("} else {")
				.appendln("$(\".dynamic-form-submit-button .button\").prop(\"disabled\", false);")
				.appendln("}")
				.appendln("event.preventDefault();")
				.appendln("}")
				.appendln("</script>");
	}

	/**
	 * The field list is assumed to be non-null. renderHtml only calls this after it has rejected
	 * forms with no fields.
	 */
	public void renderValidationScript(Form form, StrBuilder scriptsBuilder) {

		scriptsBuilder.appendln("<script>")
				.appendln("function validation() {")
				.appendln("var errMessage = '';");
		// errMessage is declared before the loop so that each field's generated check can add to
		// it. The checks run in the same order as the fields.
		List<FormField> fields = form.getFieldsList();
		for (FormField field : fields) {
			scriptsBuilder.appendln(formFieldValidationRenderService.getRenderJSValidation(field));
		}

		// Any collected text is wrapped in a ul inside the form's .message div, and validation()
		// then returns false, which stops doSubmit from posting.
		scriptsBuilder.appendln("if (errMessage != \"\") {")
				.appendln("$(\"[id='" + StringEscapeUtils.escapeJavaScript(form.getName()) + "'] .message\").html(\"<div class='error form-message'> <ul>\" + errMessage +\"</ul></div>\");")
				.appendln("return false;")
				.appendln("}")
				.append("return true;")
				.appendln("}")
				.appendln("</script>");
	}

}
