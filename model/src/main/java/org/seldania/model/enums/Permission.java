package org.seldania.model.enums;

/**
 * What an ACL grants on a secured object.
 */
public enum Permission {
	READ(true, false),
	WRITE(false, true),
	ALL(true, true);

	private final boolean read;
	private final boolean write;

	Permission(final boolean read, final boolean write) {
		this.read = read;
		this.write = write;
	}

	public boolean canRead() {
		return this.read;
	}

	public boolean canWrite() {
		return this.write;
	}
}
