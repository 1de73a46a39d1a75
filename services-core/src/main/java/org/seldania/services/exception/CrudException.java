/*
 * Unchecked exception that may wrap a cause or carry none; callers need not declare it.
 */
package org.seldania.services.exception;

public class CrudException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public CrudException() {
    super();
  }

  public CrudException(Throwable cause) {
    super(cause);
  }

}
