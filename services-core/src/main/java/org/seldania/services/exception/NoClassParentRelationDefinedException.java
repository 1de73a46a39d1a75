package org.seldania.services.exception;

/**
 * No relation is defined between a class and the class of a parent.
 */
public class NoClassParentRelationDefinedException extends Exception {

  private static final long serialVersionUID = 1L;

  public NoClassParentRelationDefinedException(final Class<?> clazz, final Class<?> parent) {
    super("Can't find items for class " + clazz.getName() + " with parent " + parent.getName());
  }

}
