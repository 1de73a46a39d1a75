/*
 * Holds the styles, header and footer that frame a form as raw bytes, each in its own large-object
 * column.
 */
package org.seldania.model.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * The markup that frames a form: its styles, a header and a footer.
 */
@Entity
public class FormTemplate extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Bytes rather than text, so readers choose the character encoding themselves.
	 */
	@Lob
	private byte[] styles;

	@Lob
	private byte[] header;

	@Lob
	private byte[] footer;

	public byte[] getStyles() {
		return this.styles;
	}

	public void setStyles(final byte[] styles) {
		this.styles = styles;
	}

	public byte[] getHeader() {
		return this.header;
	}

	public void setHeader(final byte[] header) {
		this.header = header;
	}

	public byte[] getFooter() {
		return this.footer;
	}

	public void setFooter(final byte[] footer) {
		this.footer = footer;
	}
}
