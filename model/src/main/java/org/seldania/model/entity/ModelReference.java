package org.seldania.model.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Points at one version of a model entity by class name, id and version; no version means the live entity.
 */
@Embeddable
public class ModelReference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String modelClassName;

	private Long modelId;

	private Long modelVersion;

	public ModelReference() {
	}

	public ModelReference(final String modelClassName, final Long modelId, final Long modelVersion) {
		this.modelClassName = modelClassName;
		this.modelId = modelId;
		this.modelVersion = modelVersion;
	}

	public String getModelClassName() {
		return this.modelClassName;
	}

	public void setModelClassName(final String modelClassName) {
		this.modelClassName = modelClassName;
	}

	public Long getModelId() {
		return this.modelId;
	}

	public void setModelId(final Long modelId) {
		this.modelId = modelId;
	}

	public Long getModelVersion() {
		return this.modelVersion;
	}

	public void setModelVersion(final Long modelVersion) {
		this.modelVersion = modelVersion;
	}

	/**
	 * Class name, id and version, as "org.seldania.model.entity.Language#7#2".
	 */
	@Override
	public String toString() {
		return this.modelClassName + "#" + this.modelId + "#" + this.modelVersion;
	}
}
