/*
 * Console check: passes a fixed digit string and currency words to WrittenAmount.convertir,
 * printing the result.
 */
package Test;

import com.cyberia.facturaelectronica.comfandi.mensajeria.utils.WrittenAmount;

public class Test1 {
  public static void main(String[] args) {
    WrittenAmount  wAmt_ = new WrittenAmount();
    String itemValue_ = "101100";
    System.out.println(wAmt_.convertir(itemValue_, "PESO", "PESOS", "CENTAVO", "CENTAVOS", "CON", true));
  }
}
