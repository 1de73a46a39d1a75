/*
 * Picks a readable name for a form field by taking the first non-blank value among placeholder,
 * value and description.
 */
package org.seldania.services;

import org.apache.commons.lang.StringUtils;
import org.seldania.model.entity.FormField;

public class FormFieldService {

	public static String getHumanFormFieldName(FormField field) {
		if (StringUtils.isNotBlank(field.getPlaceholder())) {
			return field.getPlaceholder();
		}
		if (StringUtils.isNotBlank(field.getValue())) {
			return field.getValue();
		}
		if (StringUtils.isNotBlank(field.getDescription())) {
			return field.getDescription();
		}
		// If all three are blank, the raw name is returned unchecked, even when it is itself blank
		// or null.
		return field.getName();
	}

}
