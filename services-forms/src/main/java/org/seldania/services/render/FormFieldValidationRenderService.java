/*
 * Generates client-side JavaScript validation for one form field and returns it as a single
 * string. Each check is an if statement that reads the field's value with a jQuery #id lookup and,
 * on failure, appends an <li> entry to an errMessage variable, which the page script must already
 * define. A required field gets a non-empty or checked test first, and each configured rule then
 * adds a length or numeric comparison. Messages come from LocalizedMessageService with the field's
 * human name and the rule value HTML-escaped, and the whole message is then JavaScript-escaped.
 */
package org.seldania.services.render;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.text.StrBuilder;
import org.seldania.model.entity.FormField;
import org.seldania.model.entity.FormFieldValidationRule;
import org.seldania.model.enums.ValidationRuleType;
import org.seldania.services.FormFieldService;
import org.seldania.services.message.LocalizedMessageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FormFieldValidationRenderService {

	@Autowired
	private LocalizedMessageService messageSource;

	/**
	 * Snippets are joined with no separator, in the order required check first, then the rules in
	 * list order. A field with neither produces an empty string.
	 */
	public String getRenderJSValidation(final FormField field) {
		final StrBuilder validationsBuilder = new StrBuilder();

		if (field.isRequired()) {
			validationsBuilder.append(renderRequiredJSValidation(field));
		}

		final List<FormFieldValidationRule> validationRules = field.getValidationRules();
		if (CollectionUtils.isNotEmpty(validationRules)) {
			for (final FormFieldValidationRule eachRule : validationRules) {
				validationsBuilder.append(renderValidation(eachRule, field));
			}
		}

		return validationsBuilder.toString();
	}

	private String renderRequiredJSValidation(final FormField field) {
		String validation = "";
		String mandatoryMessage = "";

		switch (field.getType()) {
		case TEXT:
		case TEXT_AREA:
			// A required text input is expressed as a temporary MIN_CHARACTERS rule with value 1,
			// reusing the length check, e.g. if($("#email").val().length < Number('1')) {...}.
			final FormFieldValidationRule rule = new FormFieldValidationRule();
			rule.setRuleType(ValidationRuleType.MIN_CHARACTERS);
			rule.setRuleValue("1");
			mandatoryMessage = getFieldMandatoryMessage(field);
			validation = renderLengthValidation(rule, field, mandatoryMessage);
			break;
		case COMBO_BOX:
			mandatoryMessage = getFieldMandatoryMessage(field);
			validation = "if(" + renderFieldContentQuery(field) + " == '') {" + renderFieldErrorMessage(mandatoryMessage) + "}";
			break;
		case CHECK_BOX:
			final String checkedValue = this.messageSource.getMessage("forms.field.checkbox.checked");
			mandatoryMessage = getFieldMandatoryMessage(field);
			// The value must equal the localized checked text exactly, so the initial unchecked
			// text that the renderer puts in the hidden input fails this check.
			validation = "if(" + renderFieldContentQuery(field) + " != '" + StringEscapeUtils.escapeJavaScript(checkedValue) + "') {" + renderFieldErrorMessage(mandatoryMessage) + "}";
			break;
		// BOOLEAN, LABEL, BUTTON and any other type get no required check.
		default:
			break;
		}

		return validation;
	}

	private String getHumanFieldIdentifier(final FormField field) {
		return StringEscapeUtils.escapeHtml(FormFieldService.getHumanFormFieldName(field));
	}

	private String getFieldMandatoryMessage(final FormField field) {
		final String humanFieldIdentifier = getHumanFieldIdentifier(field);
		return this.messageSource.getMessage("forms.validation.mandatory.message", new String[] { humanFieldIdentifier });
	}

	private String getFieldLengthMessage(final FormField field, final FormFieldValidationRule rule) {
		final String humanFieldIdentifier = getHumanFieldIdentifier(field);
		final String ruleValue = StringEscapeUtils.escapeHtml(rule.getRuleValue());
		if (ValidationRuleType.MIN_CHARACTERS.equals(rule.getRuleType())) {
			return this.messageSource.getMessage("forms.validation.minLength", new String[] { humanFieldIdentifier, ruleValue });
		}

		if (ValidationRuleType.MAX_CHARACTERS.equals(rule.getRuleType())) {
			return this.messageSource.getMessage("forms.validation.maxLength", new String[] { humanFieldIdentifier, ruleValue });
		}

		// Any rule type other than MIN_CHARACTERS and MAX_CHARACTERS gets an empty message.
		return "";
	}

	private String renderValidation(final FormFieldValidationRule rule, final FormField field) {
		String validation = "";

		// Rule types other than the four listed here produce no code.
		switch (rule.getRuleType()) {
		case MAX_CHARACTERS:
		case MIN_CHARACTERS:
			validation = renderLengthValidation(rule, field);
			break;
		case NUM_GREATER_THAN:
		case NUM_LOWER_THAN:
			validation = renderNumberValidation(rule, field);
			break;
		default:
			break;
		}

		return validation;
	}

	private String renderLengthValidation(final FormFieldValidationRule rule, final FormField field) {
		final String errorMessage = getFieldLengthMessage(field, rule);
		return renderLengthValidation(rule, field, errorMessage);
	}

	/**
	 * The check fails on length > value for MAX and length < value for MIN. For example,
	 * MAX_CHARACTERS 10 with 11 characters appends the error message.
	 */
	private String renderLengthValidation(final FormFieldValidationRule rule, final FormField field, final String errorMessage) {
		final StrBuilder validationBuilder = new StrBuilder();

		final String fieldContentQuery = renderFieldContentQuery(field);
		validationBuilder.append("if(").append(fieldContentQuery).append(".length");

		switch (rule.getRuleType()) {
		case MAX_CHARACTERS:
			validationBuilder.append(" > ");
			break;
		case MIN_CHARACTERS:
			validationBuilder.append(" < ");
			break;
		default:
			return "";
		}

		validationBuilder.append(renderRuleValue(rule)).append(") {").append(renderFieldErrorMessage(errorMessage)).append("}");

		return validationBuilder.toString();
	}

	private String renderFieldContentQuery(final FormField field) {
		String result = "";
		switch (field.getType()) {
		case TEXT:
		case TEXT_AREA:
		case COMBO_BOX:
		case CHECK_BOX:
			// The field name is used as the element id, which matches the id that
			// FormFieldRenderService writes. Types not listed here get an empty query.
			result = "$(\"#" + StringEscapeUtils.escapeJavaScript(field.getName()) + "\").val()";
			break;
		default:
			break;
		}
		return result;
	}

	private String renderNumberValidation(final FormFieldValidationRule rule, final FormField field) {
		final StrBuilder validationBuilder = new StrBuilder();

		final String fieldContentQuery = renderFieldContentQuery(field);
		// The field value is not converted, so the comparison relies on JavaScript turning the
		// value string into a number when comparing it against Number(...).
		validationBuilder.append("if(").append(fieldContentQuery);

		switch (rule.getRuleType()) {
		case NUM_GREATER_THAN:
			// The operators are inverted because the if statement tests for failure:
			// NUM_GREATER_THAN 5 rejects any value <= 5.
			validationBuilder.append(" <= ");
			break;
		case NUM_LOWER_THAN:
			validationBuilder.append(" >= ");
			break;
		default:
			return "";
		}

		final String errorMessage = getFieldNumericMessage(field, rule);

		validationBuilder.append(renderRuleValue(rule)).append(") {").append(renderFieldErrorMessage(errorMessage)).append("}");

		return validationBuilder.toString();
	}

	private String renderRuleValue(final FormFieldValidationRule rule) {
		// A non-numeric rule value becomes NaN here, and every comparison against NaN is false, so
		// that check never appends an error.
		return "Number('" + StringEscapeUtils.escapeJavaScript(rule.getRuleValue()) + "')";
	}

	private String getFieldNumericMessage(final FormField field, final FormFieldValidationRule rule) {
		final String humanFieldIdentifier = getHumanFieldIdentifier(field);
		final String ruleValue = StringEscapeUtils.escapeHtml(rule.getRuleValue());
		if (ValidationRuleType.NUM_GREATER_THAN.equals(rule.getRuleType())) {
			return this.messageSource.getMessage("forms.validation.numGreaterThan", new String[] { humanFieldIdentifier, ruleValue });
		}
		if (ValidationRuleType.NUM_LOWER_THAN.equals(rule.getRuleType())) {
			return this.messageSource.getMessage("forms.validation.numLowerThan", new String[] { humanFieldIdentifier, ruleValue });
		}

		return "";
	}

	private String renderFieldErrorMessage(final String message) {
		// The message goes into a single-quoted JavaScript literal, is wrapped in <li> tags and
		// appended to errMessage.
		final StrBuilder errorBuilder = new StrBuilder().append("errMessage += \"<li>\" + '").append(StringEscapeUtils.escapeJavaScript(message)).append("' + \"</li>\";");

		return errorBuilder.toString();
	}

}
