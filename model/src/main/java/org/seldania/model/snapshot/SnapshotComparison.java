/*
 * Holds one comparison's outcome: each side's data, the attribute comparisons and an overall
 * result that stays null until it is set. The attributes list is created empty and has no setter,
 * so callers fill the list that getAttributes returns.
 */
package org.seldania.model.snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * The comparison of two versions of a model entity, attribute by attribute; left is the first version given.
 */
public class SnapshotComparison {

	public enum Result {
		EQUAL,
		MODIFIED,
		NEW
	}

	private SnapshotComparisonData left;

	private SnapshotComparisonData right;

	private final List<SnapshotComparisonAttribute<?>> attributes = new ArrayList<>();

	private Result result;

	public SnapshotComparisonData getLeft() {
		return this.left;
	}

	public void setLeft(final SnapshotComparisonData left) {
		this.left = left;
	}

	public SnapshotComparisonData getRight() {
		return this.right;
	}

	public void setRight(final SnapshotComparisonData right) {
		this.right = right;
	}

	public List<SnapshotComparisonAttribute<?>> getAttributes() {
		return this.attributes;
	}

	public Result getResult() {
		return this.result;
	}

	public void setResult(final Result result) {
		this.result = result;
	}
}
