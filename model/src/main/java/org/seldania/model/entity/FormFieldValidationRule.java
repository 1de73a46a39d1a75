/*
 * Holds one validation rule as a rule type and its setting kept as text, for example a minimum
 * length with the value "3".
 */
package org.seldania.model.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import org.seldania.model.enums.ValidationRuleType;

/**
 * A check on a form field's input, such as a minimum length of "3".
 */
@Entity
public class FormFieldValidationRule extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored by constant name.
	 */
	@Enumerated(EnumType.STRING)
	private ValidationRuleType ruleType;

	/**
	 * Kept as a string whatever the rule type, so a numeric setting such as "3" must be parsed
	 * where the rule is applied.
	 */
	private String ruleValue;

	public ValidationRuleType getRuleType() {
		return this.ruleType;
	}

	public void setRuleType(final ValidationRuleType ruleType) {
		this.ruleType = ruleType;
	}

	public String getRuleValue() {
		return this.ruleValue;
	}

	public void setRuleValue(final String ruleValue) {
		this.ruleValue = ruleValue;
	}
}
