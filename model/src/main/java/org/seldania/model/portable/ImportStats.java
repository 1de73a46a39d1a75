package org.seldania.model.portable;

import java.util.List;

/**
 * The result of an import: the entities read, the counts of inserts, updates and deletes, and the errors.
 * @param <MODEL> the imported class
 */
public class ImportStats<MODEL> {

	private List<MODEL> data;

	private int numberOfInserts;

	private int numberOfUpdates;

	private int numberOfDeletes;

	private List<String> errors;

	public List<MODEL> getData() {
		return this.data;
	}

	public void setData(final List<MODEL> data) {
		this.data = data;
	}

	public int getNumberOfInserts() {
		return this.numberOfInserts;
	}

	public void setNumberOfInserts(final int numberOfInserts) {
		this.numberOfInserts = numberOfInserts;
	}

	public int getNumberOfUpdates() {
		return this.numberOfUpdates;
	}

	public void setNumberOfUpdates(final int numberOfUpdates) {
		this.numberOfUpdates = numberOfUpdates;
	}

	public int getNumberOfDeletes() {
		return this.numberOfDeletes;
	}

	public void setNumberOfDeletes(final int numberOfDeletes) {
		this.numberOfDeletes = numberOfDeletes;
	}

	public List<String> getErrors() {
		return this.errors;
	}

	public void setErrors(final List<String> errors) {
		this.errors = errors;
	}
}
