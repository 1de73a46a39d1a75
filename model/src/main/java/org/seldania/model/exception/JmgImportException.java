package org.seldania.model.exception;

/**
 * A row of an import that cannot be read; its message goes to the import's errors.
 */
public class JmgImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public JmgImportException(final String message) {
		super(message);
	}
}
