/*
 * Holds a file's bytes in a large-object column, alongside its mime type, name and length.
 */
package org.seldania.model.entity;

import javax.persistence.Basic;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;

/**
 * A stored file: its contents, mime type, name and length.
 */
@Entity
public class BinaryResource extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Stored as a LOB and marked for lazy loading, so the bytes may be read only when getContents
	 * is called.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	private byte[] contents;

	private String mimeType;

	private String fileName;

	/**
	 * The three-argument constructor leaves this at 0; it changes only through setFileLength.
	 */
	private long fileLength;

	public BinaryResource() {
	}

	public BinaryResource(final byte[] contents, final String mimeType, final String fileName) {
		this.contents = contents;
		this.mimeType = mimeType;
		this.fileName = fileName;
	}

	public byte[] getContents() {
		return this.contents;
	}

	public void setContents(final byte[] contents) {
		this.contents = contents;
	}

	public String getMimeType() {
		return this.mimeType;
	}

	public void setMimeType(final String mimeType) {
		this.mimeType = mimeType;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public long getFileLength() {
		return this.fileLength;
	}

	public void setFileLength(final long fileLength) {
		this.fileLength = fileLength;
	}
}
