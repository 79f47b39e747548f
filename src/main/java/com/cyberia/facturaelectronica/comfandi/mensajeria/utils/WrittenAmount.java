/*
 * Spells an amount in Spanish words. convertir checks the text, splits it into whole pesos and
 * cents, and spells each part through words. That method takes millions, thousands and the rest
 * below a thousand in turn, and hundreds handles each group below a thousand. beforeNoun cuts a
 * final UNO to UN before a noun follows.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria.utils;

/**
 * Writes an amount in Spanish words followed by the currency, as an invoice prints it.
 */
public class WrittenAmount {

  /**
   * The list covers 0 to 29, so hundreds reads any remainder below 30 straight from it; index 0 is
   * empty.
   */
  private static final String[] UNITS = {"", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO",
      "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISEIS", "DIECISIETE", "DIECIOCHO",
      "DIECINUEVE", "VEINTE", "VEINTIUNO", "VEINTIDOS", "VEINTITRES", "VEINTICUATRO", "VEINTICINCO", "VEINTISEIS",
      "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};
  /**
   * Entries 0 to 2 stay empty because remainders below 30 come from UNITS.
   */
  private static final String[] TENS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA",
      "OCHENTA", "NOVENTA"};
  private static final String[] HUNDREDS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
      "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};

  /**
   * pAmount holds whole pesos, optionally followed by "." and the cents; anything else throws
   * NumberFormatException.
   */
  public String convertir(String pAmount, String pCurrency, String pCurrencyPlural, String pCents,
      String pCentsPlural, String pConnector, boolean pUpperCase) {
    // Up to twelve whole digits and one or two decimals; signs, three decimals, 13 digits and null
    // all throw.
    if (pAmount == null || !pAmount.matches("\\d{1,12}(\\.\\d{1,2})?")) {
      throw new NumberFormatException("Valor no valido: " + pAmount);
    }
    int point_ = pAmount.indexOf('.');
    long whole_ = Long.parseLong(point_ < 0 ? pAmount : pAmount.substring(0, point_));
    // One decimal is padded, so ".5" gives 50 cents and ".01" gives 1.
    int cents_ = point_ < 0 ? 0 : Integer.parseInt((pAmount.substring(point_ + 1) + "0").substring(0, 2));

    String answer_ = whole_ == 0 ? "CERO" : beforeNoun(words(whole_));
    // An exact million count takes DE: 1000000 gives UN MILLON DE, while 2500000 does not.
    if (whole_ > 0 && whole_ % 1000000 == 0) {
      answer_ += " DE";
    }
    // The singular is used only for exactly 1; 0 prints CERO PESOS.
    answer_ += " " + (whole_ == 1 ? pCurrency : pCurrencyPlural);
    if (cents_ > 0) {
      answer_ += " " + pConnector + " " + beforeNoun(words(cents_)) + " " + (cents_ == 1 ? pCents : pCentsPlural);
    }
    return pUpperCase ? answer_.toUpperCase() : answer_.toLowerCase();
  }

  private String words(long pNumber) {
    // The millions count can itself reach 999999 and is spelled recursively: 1001000000 gives MIL
    // UN MILLONES.
    long millions_ = pNumber / 1000000;
    int thousands_ = (int) (pNumber / 1000 % 1000);
    int rest_ = (int) (pNumber % 1000);
    String answer_ = "";
    if (millions_ == 1) {
      answer_ = "UN MILLON";
    } else if (millions_ > 1) {
      answer_ = beforeNoun(words(millions_)) + " MILLONES";
    }
    // A thousands group of exactly 1 gives MIL, never UN MIL.
    if (thousands_ == 1) {
      answer_ += " MIL";
    } else if (thousands_ > 1) {
      answer_ += " " + beforeNoun(hundreds(thousands_)) + " MIL";
    }
    if (rest_ > 0) {
      answer_ += " " + hundreds(rest_);
    }
    return answer_.trim();
  }

  private String hundreds(int pNumber) {
    int rest_ = pNumber % 100;
    // CIEN is used only for exactly 100; 101 gives CIENTO UNO.
    String answer_ = pNumber == 100 ? "CIEN" : HUNDREDS[pNumber / 100];
    if (rest_ >= 30) {
      answer_ += " " + TENS[rest_ / 10] + (rest_ % 10 > 0 ? " Y " + UNITS[rest_ % 10] : "");
    } else if (rest_ > 0) {
      answer_ += " " + UNITS[rest_];
    }
    return answer_.trim();
  }

  /**
   * UNO becomes UN before MIL, MILLON(ES) and the currency.
   */
  private String beforeNoun(String pWords) {
    // Only a trailing UNO is cut, so VEINTIUNO becomes VEINTIUN.
    return pWords.endsWith("UNO") ? pWords.substring(0, pWords.length() - 1) : pWords;
  }
}
