package org.seldania.model.enums;

/**
 * What a form field renders as.
 */
public enum FormFieldType {
	LABEL,
	TEXT,
	TEXT_AREA,
	BUTTON,
	CHECK_BOX,
	BOOLEAN,
	COMBO_BOX
}
