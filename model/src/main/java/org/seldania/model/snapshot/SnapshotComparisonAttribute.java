package org.seldania.model.snapshot;

import java.util.Objects;

import org.seldania.model.snapshot.SnapshotComparison.Result;

/**
 * One attribute of a comparison: its name, its kind, the value on each side and the result they give.
 *
 * @param <T> the type of the values
 */
public abstract class SnapshotComparisonAttribute<T> {

	public enum AttributeType {
		SIMPLE,
		TRANSLATED,
		EMBEDDED,
		MODEL,
		COLLECTION,
		LOCALIZED_STRING,
		LOCALIZED_MODEL
	}

	private String name;

	private AttributeType type;

	private T valueLeft;

	private T valueRight;

	protected SnapshotComparisonAttribute(final AttributeType type) {
		this.type = type;
	}

	public String getName() {
		return this.name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public AttributeType getType() {
		return this.type;
	}

	public void setType(final AttributeType type) {
		this.type = type;
	}

	public T getValueLeft() {
		return this.valueLeft;
	}

	public void setValueLeft(final T valueLeft) {
		this.valueLeft = valueLeft;
	}

	public T getValueRight() {
		return this.valueRight;
	}

	public void setValueRight(final T valueRight) {
		this.valueRight = valueRight;
	}

	public Result getResult() {
		return this.compare(this.valueLeft, this.valueRight);
	}

	/**
	 * NEW when only the left side has a value, EQUAL when the two are alike, MODIFIED otherwise.
	 */
	protected Result compare(final T left, final T right) {
		if (left != null && right == null) {
			return Result.NEW;
		}
		return this.isEqual(left, right) ? Result.EQUAL : Result.MODIFIED;
	}

	protected boolean isEqual(final T left, final T right) {
		return Objects.equals(left, right);
	}
}
