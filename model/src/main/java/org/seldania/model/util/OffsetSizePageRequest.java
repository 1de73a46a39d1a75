package org.seldania.model.util;

/**
 * A page of results: the first row's offset and the page size.
 */
public class OffsetSizePageRequest {

	private final int offset;

	private final int size;

	public OffsetSizePageRequest(final int offset, final int size) {
		this.offset = offset;
		this.size = size;
	}

	public int getOffset() {
		return this.offset;
	}

	public int getSize() {
		return this.size;
	}
}
