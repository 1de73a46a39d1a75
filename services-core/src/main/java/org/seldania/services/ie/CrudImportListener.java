package org.seldania.services.ie;

/**
 * Data import listener interface.
 */
public interface CrudImportListener {

  /**
   * Listens for success on data import.
   */
  public abstract void importSucceeded();
}
