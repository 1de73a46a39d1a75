package org.seldania.model.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A value per language tag, such as "ca-ES". It is stored as JSON of tag to value.
 *
 * @param <TYPE> the type of the localized value
 * @param <MAP_VALUE> the type held per language tag
 */
public abstract class LocalizedObject<TYPE, MAP_VALUE extends Serializable> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final Map<String, MAP_VALUE> values = new TreeMap<>();

	protected LocalizedObject() {
	}

	protected LocalizedObject(final Map<String, MAP_VALUE> values) {
		if (values != null) {
			this.values.putAll(values);
		}
	}

	@JsonValue
	public Map<String, MAP_VALUE> getValues() {
		return this.values;
	}

	/**
	 * The value of the locale's tag, else of its language alone.
	 */
	public MAP_VALUE get(final Locale locale) {
		final MAP_VALUE value = this.values.get(locale.toLanguageTag());
		return value != null ? value : this.values.get(locale.getLanguage());
	}

	public MAP_VALUE get(final Language language) {
		return this.get(language.getLocale());
	}

	public MAP_VALUE get(final String languageTag) {
		return this.values.get(languageTag);
	}

	public void set(final String languageTag, final MAP_VALUE value) {
		this.values.put(languageTag, value);
	}

	@JsonIgnore
	public Set<String> getLanguageCodes() {
		return this.values.keySet();
	}

	@Override
	public boolean equals(final Object other) {
		return other != null && other.getClass() == this.getClass() && this.values.equals(((LocalizedObject<?, ?>) other).values);
	}

	@Override
	public int hashCode() {
		return this.values.hashCode();
	}
}
