package org.seldania.model.snapshot;

import java.util.ArrayList;
import java.util.List;

import org.seldania.model.entity.ModelReference;
import org.seldania.model.snapshot.SnapshotComparison.Result;

/**
 * The references of a collection on each side; the children pair them, and the two sides are alike when every child
 * is EQUAL.
 */
public class SnapshotComparisonCollectionAttribute extends SnapshotComparisonAttribute<List<ModelReference>> {

	private List<SnapshotComparisonModelAttribute> children = new ArrayList<>();

	public SnapshotComparisonCollectionAttribute() {
		super(AttributeType.COLLECTION);
	}

	public List<SnapshotComparisonModelAttribute> getChildren() {
		return this.children;
	}

	public void setChildren(final List<SnapshotComparisonModelAttribute> children) {
		this.children = children;
	}

	@Override
	protected boolean isEqual(final List<ModelReference> left, final List<ModelReference> right) {
		return this.children.stream().allMatch(child -> child.getResult() == Result.EQUAL);
	}
}
