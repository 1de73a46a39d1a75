package org.seldania.model.exception;

/**
 * No repository can serve the class: it is no entity of the model.
 */
public class RepositoryForClassNotDefinedException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryForClassNotDefinedException(final Class<?> clazz) {
		super("No repository defined for class " + clazz.getName());
	}
}
