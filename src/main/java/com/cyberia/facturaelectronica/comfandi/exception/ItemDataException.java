/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.cyberia.facturaelectronica.comfandi.exception;

public class ItemDataException extends Exception {

  public ItemDataException(String pExceptionMsg) {
    super(pExceptionMsg);
  }

}
