package org.seldania.model.enums;

/**
 * A check on a form field's input: its length in characters, or its value as a number.
 */
public enum ValidationRuleType {
	MIN_CHARACTERS,
	MAX_CHARACTERS,
	NUM_GREATER_THAN,
	NUM_LOWER_THAN
}
