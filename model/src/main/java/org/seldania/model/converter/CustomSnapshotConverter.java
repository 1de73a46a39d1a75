package org.seldania.model.converter;

import java.util.List;
import java.util.Locale;

import org.seldania.model.snapshot.SnapshotComparisonAttribute;
import org.seldania.model.snapshot.SnapshotComparisonEmbeddedComplexAttribute;

/**
 * Compares the two sides of a field marked SnapshotJsonEmbedded.
 */
public interface CustomSnapshotConverter {

	/**
	 * The attributes of the two values, compared one by one; either value may be null.
	 */
	List<? extends SnapshotComparisonAttribute<?>> compareEmbeddedComplexValues(Object valueLeft, Object valueRight, Locale locale);

	/**
	 * Sets the attribute's final result once its children are attached.
	 */
	void calculateEmbeddedAttributeResult(SnapshotComparisonEmbeddedComplexAttribute attribute);
}
