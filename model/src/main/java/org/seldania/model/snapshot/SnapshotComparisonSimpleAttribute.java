package org.seldania.model.snapshot;

/**
 * An attribute shown as text on each side.
 */
public class SnapshotComparisonSimpleAttribute extends SnapshotComparisonAttribute<String> {

	public SnapshotComparisonSimpleAttribute() {
		super(AttributeType.SIMPLE);
	}
}
