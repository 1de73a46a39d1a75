package org.seldania.model.snapshot;

import org.seldania.model.entity.ModelReference;
import org.seldania.model.entity.Snapshot;

/**
 * A reference to the version of a model entity that one snapshot captured.
 */
public class ModelReferenceWithSnapshot extends ModelReference {

	private static final long serialVersionUID = 1L;

	private Snapshot snapshot;

	public Snapshot getSnapshot() {
		return this.snapshot;
	}

	public void setSnapshot(final Snapshot snapshot) {
		this.snapshot = snapshot;
	}
}
