/*
 * Maps a LocalizedObject column to JSON text and back with Jackson. Writing uses the object's
 * @JsonValue map, and reading builds the concrete class through its @JsonCreator map constructor.
 * The two nested subclasses fix that class and apply themselves to every attribute of their type.
 * For example, a LocalizedString holding "ca-ES" to "Hola" is stored as {"ca-ES":"Hola"}.
 */
package org.seldania.model.converter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import org.seldania.model.entity.LocalizedBinaryResource;
import org.seldania.model.entity.LocalizedObject;
import org.seldania.model.entity.LocalizedString;

/**
 * Stores a LocalizedObject as JSON text of language tag to value.
 *
 * @param <T> the localized object type
 */
public abstract class LocalizedObjectConverter<T extends LocalizedObject<?, ?>> implements AttributeConverter<T, String> {

	/**
	 * One mapper is shared by every converter instance; Jackson's ObjectMapper can be reused
	 * across threads once configured.
	 */
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/**
	 * The concrete class that Jackson instantiates when reading, supplied by the subclass
	 * constructor.
	 */
	private final Class<T> localizedClass;

	protected LocalizedObjectConverter(final Class<T> localizedClass) {
		this.localizedClass = localizedClass;
	}

	@Override
	public String convertToDatabaseColumn(final T attribute) {
		try {
			// A null attribute is stored as SQL NULL, and Jackson failures surface as
			// IllegalArgumentException.
			return attribute == null ? null : OBJECT_MAPPER.writeValueAsString(attribute);
		} catch (final JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public T convertToEntityAttribute(final String dbData) {
		try {
			// NULL reads back as a null attribute, not as an empty localized object.
			return dbData == null ? null : OBJECT_MAPPER.readValue(dbData, this.localizedClass);
		} catch (final JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Converter(autoApply = true)
	public static class LocalizedStringConverter extends LocalizedObjectConverter<LocalizedString> {
		public LocalizedStringConverter() {
			super(LocalizedString.class);
		}
	}

	@Converter(autoApply = true)
	public static class LocalizedBinaryResourceConverter extends LocalizedObjectConverter<LocalizedBinaryResource> {
		public LocalizedBinaryResourceConverter() {
			super(LocalizedBinaryResource.class);
		}
	}
}
