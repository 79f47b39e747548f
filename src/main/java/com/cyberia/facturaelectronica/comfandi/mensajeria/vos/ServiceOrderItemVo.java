package com.cyberia.facturaelectronica.comfandi.mensajeria.vos;

public class ServiceOrderItemVo {

  /**
   * The PLU is written unquoted in IAE_1, so it must hold digits.
   */
  String plu = "";
  String description = "";
  /**
   * "KLG" marks a weighed item; null is refused by the builder.
   */
  String measureUnit = "";
  /**
   * Units, or grams for a KLG item.
   */
  long count = 0;
  /**
   * Whole pesos per unit or per kg, taxes included.
   */
  long unitValue = 0;
  long discountValue = 0;
  long VATTaxRate = 0;
  long ICUITaxRate = 0;
  long consumptionTaxRate = 0;

  public ServiceOrderItemVo() {
    super();
  }

  public String getPlu() {
    return plu;
  }

  public void setPlu(String plu) {
    this.plu = plu;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getMeasureUnit() {
    return measureUnit;
  }

  public void setMeasureUnit(String measureUnit) {
    this.measureUnit = measureUnit;
  }

  public long getCount() {
    return count;
  }

  public void setCount(long count) {
    this.count = count;
  }

  public long getUnitValue() {
    return unitValue;
  }

  public void setUnitValue(long unitValue) {
    this.unitValue = unitValue;
  }

  public long getDiscountValue() {
    return discountValue;
  }

  public void setDiscountValue(long discountValue) {
    this.discountValue = discountValue;
  }

  public long getVATTaxRate() {
    return VATTaxRate;
  }

  public void setVATTaxRate(long VATTaxRate) {
    this.VATTaxRate = VATTaxRate;
  }

  public long getICUITaxRate() {
    return ICUITaxRate;
  }

  public void setICUITaxRate(long ICUITaxRate) {
    this.ICUITaxRate = ICUITaxRate;
  }

  public long getConsumptionTaxRate() {
    return consumptionTaxRate;
  }

  public void setConsumptionTaxRate(long consumptionTaxRate) {
    this.consumptionTaxRate = consumptionTaxRate;
  }
}
