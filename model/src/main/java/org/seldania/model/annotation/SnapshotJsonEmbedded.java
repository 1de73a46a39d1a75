package org.seldania.model.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.seldania.model.converter.CustomSnapshotConverter;

/**
 * Marks a model field holding a complex value (stored as JSON) that snapshot comparisons compare through the given
 * converter, which needs a public no-argument constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SnapshotJsonEmbedded {

	Class<? extends CustomSnapshotConverter> converter();
}
