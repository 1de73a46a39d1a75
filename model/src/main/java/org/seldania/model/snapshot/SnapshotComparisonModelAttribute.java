package org.seldania.model.snapshot;

import org.seldania.model.entity.ModelReference;

/**
 * A reference to one entity on each side; the same class and id are alike whatever their versions.
 */
public class SnapshotComparisonModelAttribute extends SnapshotComparisonAttribute<ModelReference> {

	public SnapshotComparisonModelAttribute() {
		super(AttributeType.MODEL);
	}

	@Override
	protected boolean isEqual(final ModelReference left, final ModelReference right) {
		if (left == null || right == null) {
			return left == right;
		}
		return left.getModelClassName().equals(right.getModelClassName()) && left.getModelId().equals(right.getModelId());
	}
}
