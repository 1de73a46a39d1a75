/*
 * Fixes LocalizedBasicModelEntity to BinaryResource, so each language tag maps to a binary
 * resource id.
 */
package org.seldania.model.entity;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Map;

/**
 * A binary resource per language tag.
 */
public class LocalizedBinaryResource extends LocalizedBasicModelEntity<BinaryResource> {

	private static final long serialVersionUID = 1L;

	public LocalizedBinaryResource() {
	}

	/**
	 * Jackson calls this with the stored tag-to-id map when the converter reads the column.
	 */
	@JsonCreator
	public LocalizedBinaryResource(final Map<String, Long> values) {
		super(values);
	}

	/**
	 * Tells callers which entity class the stored ids belong to.
	 */
	@Override
	public Class<BinaryResource> getModelClass() {
		return BinaryResource.class;
	}
}
