/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package org.seldania.services.exception;

public class ServiceForClassNotDefinedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ServiceForClassNotDefinedException(String message) {
    super(message);
  }

}
