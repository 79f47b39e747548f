/*
 * Checks WrittenAmount.convertir through a helper with fixed peso nouns and upper case. The tests
 * cover UNO shortened to UN, CIEN versus CIENTO, DE after whole millions, cents joined by the
 * connector, lower case and refused text. One test also captures what Test1.main prints.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import Test.Test1;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class WrittenAmountTest {

  private String pesos(String pAmount) {
    // Uses the singular and plural nouns, the "CON" connector and upper case.
    return new WrittenAmount().convertir(pAmount, "PESO", "PESOS", "CENTAVO", "CENTAVOS", "CON", true);
  }

  @Test
  void test1PrintsTheAmountInWords() {
    PrintStream out_ = System.out;
    ByteArrayOutputStream printed_ = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed_));
    try {
      // The expected text is 101100: thousands 101 give CIENTO UN MIL, and the rest 100 gives
      // CIEN.
      Test1.main(new String[0]);
    } finally {
      System.setOut(out_);
    }
    assertEquals("CIENTO UN MIL CIEN PESOS", printed_.toString().trim());
  }

  @Test
  void unoBecomesUnBeforeMilMillonAndCurrency() {
    assertEquals("UN PESO", pesos("1"));
    assertEquals("VEINTIUN PESOS", pesos("21"));
    assertEquals("VEINTIUN MIL PESOS", pesos("21000"));
    // Thousands 1 give MIL; the rest 31 gives TREINTA Y UNO, cut to UN before PESOS.
    assertEquals("MIL TREINTA Y UN PESOS", pesos("1031"));
    // 21 millions give VEINTIUN MILLONES, 400 thousands give CUATROCIENTOS MIL, and 16 comes from
    // UNITS.
    assertEquals("VEINTIUN MILLONES CUATROCIENTOS MIL DIECISEIS PESOS", pesos("21400016"));
    assertEquals("CERO PESOS", pesos("0"));
  }

  @Test
  void cienOnlyForExactlyOneHundred() {
    assertEquals("CIEN PESOS", pesos("100"));
    assertEquals("CIENTO UN PESOS", pesos("101"));
    assertEquals("CIEN MIL QUINIENTOS PESOS", pesos("100500"));
    assertEquals("NOVECIENTOS NOVENTA Y NUEVE MIL SETECIENTOS VEINTIDOS PESOS", pesos("999722"));
  }

  @Test
  void wholeMillionsTakeDe() {
    assertEquals("UN MILLON DE PESOS", pesos("1000000"));
    assertEquals("DOS MILLONES QUINIENTOS MIL PESOS", pesos("2500000"));
    assertEquals("MIL MILLONES DE PESOS", pesos("1000000000"));
    // The millions count 1001 is spelled MIL UNO, which is cut to MIL UN; the exact millions add
    // DE.
    assertEquals("MIL UN MILLONES DE PESOS", pesos("1001000000"));
  }

  @Test
  void centsAddTheConnectorOnlyWhenNotZero() {
    assertEquals("MIL QUINIENTOS PESOS CON UN CENTAVO", pesos("1500.01"));
    assertEquals("MIL QUINIENTOS PESOS CON CINCUENTA CENTAVOS", pesos("1500.5"));
    // Zero cents add no connector.
    assertEquals("UN PESO", pesos("1.00"));
  }

  @Test
  void falseGivesLowerCase() {
    assertEquals("veintiun pesos con diez centavos",
        new WrittenAmount().convertir("21.10", "PESO", "PESOS", "CENTAVO", "CENTAVOS", "CON", false));
  }

  @Test
  void textThatIsNoAmountIsRefused() {
    // Empty text, letters, a sign, three decimals and thirteen digits all fail the pattern; null
    // is refused before it.
    for (String amount_ : new String[] {"", "12a", "-5", "1.234", "1000000000000", null}) {
      assertThrows(NumberFormatException.class, () -> pesos(amount_));
    }
  }
}
