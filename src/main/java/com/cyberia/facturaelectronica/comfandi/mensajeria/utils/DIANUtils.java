package com.cyberia.facturaelectronica.comfandi.mensajeria.utils;

import java.math.BigDecimal;
import java.text.Normalizer;

public class DIANUtils {

  public static final String CURRENT_CENTURY = "20";

  private static final BigDecimal HUNDRED = new BigDecimal(100);

  public static String getDianUnitCode(String pMeasureUnit) {
    return "KLG".equals(pMeasureUnit) ? "KGM" : "94";
  }

  /**
   * Base of a tax-inclusive value: value / (1 + rate/100), rounded half-up to pScale decimals.
   */
  public static BigDecimal getBaseValue(long pValue, float pTaxRate, int pScale) {
    return new BigDecimal(pValue).multiply(HUNDRED).divide(HUNDRED.add(rate(pTaxRate)), pScale, BigDecimal.ROUND_HALF_UP);
  }

  public static BigDecimal getBaseValue(long pValue, float pTaxRate) {
    return getBaseValue(pValue, pTaxRate, 2);
  }

  /**
   * Tax inside a tax-inclusive total: total * rate / (100 + rate), to 2 decimals.
   */
  public static BigDecimal getTaxValue(BigDecimal pTotal, float pTaxRate) {
    BigDecimal rate_ = rate(pTaxRate);
    return pTotal.multiply(rate_).divide(HUNDRED.add(rate_), 2, BigDecimal.ROUND_HALF_UP);
  }

  public static BigDecimal getTaxValueFromBaseValue(BigDecimal pBaseValue, float pTaxRate) {
    return pBaseValue.multiply(rate(pTaxRate)).divide(HUNDRED, 2, BigDecimal.ROUND_HALF_UP);
  }

  /**
   * Accents, the tilde and the dieresis are dropped from letters; only letters, digits, spaces
   * and . , - / are kept.
   */
  public static String removeSpecialCharacters(String pText) {
    String answer_ = Normalizer.normalize(pText, Normalizer.Form.NFD);
    return answer_.replaceAll("[^A-Za-z0-9 .,\\-/]", "");
  }

  private static BigDecimal rate(float pTaxRate) {
    return new BigDecimal(String.valueOf(pTaxRate));
  }
}
