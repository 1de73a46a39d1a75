package org.seldania.model.snapshot;

import java.util.List;

import org.seldania.model.snapshot.SnapshotComparison.Result;

/**
 * An embedded value on each side, with its fields (or a localized value's texts) as children.
 */
public class SnapshotComparisonEmbeddedAttribute extends SnapshotComparisonAttribute<Object> {

	private List<SnapshotComparisonSimpleAttribute> children;

	private Result result;

	public SnapshotComparisonEmbeddedAttribute() {
		super(AttributeType.EMBEDDED);
	}

	public List<SnapshotComparisonSimpleAttribute> getChildren() {
		return this.children;
	}

	public void setChildren(final List<SnapshotComparisonSimpleAttribute> children) {
		this.children = children;
	}

	@Override
	public Result getResult() {
		return this.result;
	}

	/**
	 * NEW when only the left side has a value; otherwise the sides are alike when both or neither have a value and
	 * every child is EQUAL.
	 */
	public void calculateEmbeddedAttributeResult() {
		this.result = this.compare(this.getValueLeft(), this.getValueRight());
	}

	@Override
	protected boolean isEqual(final Object left, final Object right) {
		return (left == null) == (right == null)
				&& (this.children == null || this.children.stream().allMatch(child -> child.getResult() == Result.EQUAL));
	}
}
