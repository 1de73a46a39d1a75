package org.seldania.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * A text per language tag.
 */
public class LocalizedString extends LocalizedObject<String, String> {

	private static final long serialVersionUID = 1L;

	public LocalizedString() {
	}

	@JsonCreator
	public LocalizedString(final Map<String, String> values) {
		super(values);
	}

	/**
	 * The text of the first language tag in order, or null when there is none.
	 */
	@JsonIgnore
	public String getDefaultText() {
		return this.values.values().stream().findFirst().orElse(null);
	}

	@Override
	public String toString() {
		return this.values.toString();
	}
}
