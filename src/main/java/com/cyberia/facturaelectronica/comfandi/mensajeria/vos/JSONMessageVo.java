/*
 * Mutable holder for a message split into header, body and footer strings, plus a transaction
 * total and a tax total, each accessed through plain getters and setters without validation.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria.vos;

import java.math.BigDecimal;

public class JSONMessageVo {

  /**
   * Strings start empty and amounts at zero, so getters return non-null until a setter stores
   * null.
   */
  String JSONMessageBody = "";
  String JSONMessageHeader = "";
  String JSONMessageFooter = "";
  BigDecimal trxTotalAmount = new BigDecimal(0);
  BigDecimal trxTotalTaxesAmount = new BigDecimal(0);

  public JSONMessageVo() {
    super();
  }

  public String getJSONMessageBody() {
    return JSONMessageBody;
  }

  public void setJSONMessageBody(String bodyMessage) {
    this.JSONMessageBody = bodyMessage;
  }

  public BigDecimal getTrxTotalAmount() {
    return trxTotalAmount;
  }

  /**
   * Keeps the caller's reference; BigDecimal is immutable, so the stored value cannot change.
   */
  public void setTrxTotalAmount(BigDecimal trxTotalAmount) {
    this.trxTotalAmount = trxTotalAmount;
  }

  public BigDecimal getTrxTotalTaxesAmount() {
    return trxTotalTaxesAmount;
  }

  public void setTrxTotalTaxesAmount(BigDecimal trxTotalTaxesAmount) {
    this.trxTotalTaxesAmount = trxTotalTaxesAmount;
  }

  public String getJSONMessageHeader() {
    return JSONMessageHeader;
  }

  public void setJSONMessageHeader(String messageHeader) {
    this.JSONMessageHeader = messageHeader;
  }

  public String getJSONMessageFooter() {
    return JSONMessageFooter;
  }

  public void setJSONMessageFooter(String messageTrailer) {
    this.JSONMessageFooter = messageTrailer;
  }
}
