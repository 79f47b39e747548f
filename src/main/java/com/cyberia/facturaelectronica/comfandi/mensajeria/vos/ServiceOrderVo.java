/*
 * Holds one order for the invoice builder: fiscal resolution data, the date-time text, and lists
 * of tenders and items. The lists have getters but no setters. Each getter returns the field
 * itself, so callers fill the order by adding to the returned list.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria.vos;

import java.util.ArrayList;

public class ServiceOrderVo {

  /**
   * The resolution numbers are written unquoted in DRF, so they must hold digits.
   */
  String fiscalResolNumber = "";
  /**
   * The example and tests use yyyy-MM-dd text for both dates.
   */
  String fiscalResolIniDate = "";
  String fiscalResolEndDate = "";
  String fiscalPrefix = "";
  String fiscalResolFirstNumber = "";
  /**
   * Together with the first number, this is kept as text and set to digits such as "1" and
   * "500000".
   */
  String fiscalResolLastNumber = "";
  /**
   * yyMMddHHmm...
   */
  String dateTime = "";
  /**
   * ServiceOrderTenderVo and ServiceOrderItemVo elements.
   */
  ArrayList tendersList = new ArrayList();
  /**
   * Raw list, so nothing checks at add time that it holds only ServiceOrderItemVo elements.
   */
  ArrayList itemsList = new ArrayList();

  public ServiceOrderVo() {
    super();
  }

  public String getFiscalResolNumber() {
    return fiscalResolNumber;
  }

  public void setFiscalResolNumber(String fiscalResolNumber) {
    this.fiscalResolNumber = fiscalResolNumber;
  }

  public String getFiscalResolIniDate() {
    return fiscalResolIniDate;
  }

  public void setFiscalResolIniDate(String fiscalResolIniDate) {
    this.fiscalResolIniDate = fiscalResolIniDate;
  }

  public String getFiscalResolEndDate() {
    return fiscalResolEndDate;
  }

  public void setFiscalResolEndDate(String fiscalResolEndDate) {
    this.fiscalResolEndDate = fiscalResolEndDate;
  }

  public String getFiscalPrefix() {
    return fiscalPrefix;
  }

  public void setFiscalPrefix(String fiscalPrefix) {
    this.fiscalPrefix = fiscalPrefix;
  }

  public String getFiscalResolFirstNumber() {
    return fiscalResolFirstNumber;
  }

  public void setFiscalResolFirstNumber(String fiscalResolFirstNumber) {
    this.fiscalResolFirstNumber = fiscalResolFirstNumber;
  }

  public String getFiscalResolLastNumber() {
    return fiscalResolLastNumber;
  }

  public void setFiscalResolLastNumber(String fiscalResolLastNumber) {
    this.fiscalResolLastNumber = fiscalResolLastNumber;
  }

  public String getDateTime() {
    return dateTime;
  }

  /**
   * The builder test shows that getServiceDate needs more than six characters: "261217" and null
   * give "".
   */
  public void setDateTime(String dateTime) {
    this.dateTime = dateTime;
  }

  /**
   * Additions made through this list change the order itself.
   */
  public ArrayList getTendersList() {
    return tendersList;
  }

  public ArrayList getItemsList() {
    return itemsList;
  }
}
