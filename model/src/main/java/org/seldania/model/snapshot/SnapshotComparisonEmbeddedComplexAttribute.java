package org.seldania.model.snapshot;

import java.util.List;

import org.seldania.model.snapshot.SnapshotComparison.Result;

/**
 * A value compared by the CustomSnapshotConverter of its field: the result first comes from the two values, then
 * the converter sets the final one from the children it gives.
 */
public class SnapshotComparisonEmbeddedComplexAttribute extends SnapshotComparisonAttribute<Object> {

	private List<? extends SnapshotComparisonAttribute<?>> children;

	private Result result;

	public SnapshotComparisonEmbeddedComplexAttribute() {
		super(AttributeType.EMBEDDED);
	}

	public List<? extends SnapshotComparisonAttribute<?>> getChildren() {
		return this.children;
	}

	public void setChildren(final List<? extends SnapshotComparisonAttribute<?>> children) {
		this.children = children;
	}

	@Override
	public Result getResult() {
		return this.result;
	}

	public void setResult(final Result result) {
		this.result = result;
	}

	/**
	 * Takes the two values and sets the result they give.
	 */
	public void calculateResult(final Object valueLeft, final Object valueRight) {
		this.setValueLeft(valueLeft);
		this.setValueRight(valueRight);
		this.result = this.compare(valueLeft, valueRight);
	}
}
