/*
 * Builds one order by hand, turns it into an invoice JSON body with JSONMessagesCarvajalBuilder,
 * and prints that body with the total and tax amounts it returns. The order carries fiscal
 * resolution data, a yyMMddHHmm date-time, two tenders and four items. Each item's value includes
 * taxes. The builder also gets the PLU "9001" and the amount 66.
 */
import com.cyberia.facturaelectronica.comfandi.mensajeria.JSONMessagesCarvajalBuilder;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.JSONMessageVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderItemVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderTenderVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderVo;

import java.math.BigDecimal;

/**
 * Builds the JSON body of one invoice and prints it with its totals.
 * Run: java -cp target/classes examples/InvoiceExample.java
 */
public class InvoiceExample {

  public static void main(String[] args) throws Exception {
    ServiceOrderVo order_ = new ServiceOrderVo();
    order_.setFiscalResolNumber("18764000001234");
    order_.setFiscalResolIniDate("2026-01-01");
    order_.setFiscalResolEndDate("2027-12-31");
    order_.setFiscalPrefix("FE");
    order_.setFiscalResolFirstNumber("1");
    order_.setFiscalResolLastNumber("500000");
    // The builder test maps this date-time to the service date "2026-12-17".
    order_.setDateTime("2612171030");

    // These two tenders share one code and only the second is not voided; the builder test expects
    // a single MEP entry from this pair.
    order_.getTendersList().add(tender("10", 10, true));
    order_.getTendersList().add(tender("10", 10, false));

    order_.getItemsList().add(item("1001", "Cafe molido 500 g", "UND", 2, 12000, 0, 19));
    order_.getItemsList().add(item("1002", "Azucar morena", "UND", 1, 4200, 0, 5));
    // A KLG item counts grams, so 1250 means 1.25 kg at 24000 per kg; minus the 3000 discount the
    // line is worth 27000.
    order_.getItemsList().add(item("2001", "Queso campesino", "KLG", 1250, 24000, 3000, 0));
    order_.getItemsList().add(item("9001", "Bolsa plastica", "UND", 2, 250, 0, 19));

    // With these items the builder test expects a total of 55700 and untaxed bases summing to
    // 51477, so the taxes come to 4223.
    JSONMessageVo message_ = new JSONMessagesCarvajalBuilder().getInvoiceJSONMessage(order_, "9001", new BigDecimal(66));
    System.out.println(message_.getJSONMessageBody());
    System.out.println("Total: " + message_.getTrxTotalAmount());
    System.out.println("Impuestos: " + message_.getTrxTotalTaxesAmount());
  }

  static ServiceOrderTenderVo tender(String pCode, int pMdp, boolean pVoided) {
    ServiceOrderTenderVo tender_ = new ServiceOrderTenderVo();
    tender_.setCodMDPDian(pCode);
    tender_.setMdpDian(pMdp);
    tender_.setVoided(pVoided);
    return tender_;
  }

  static ServiceOrderItemVo item(String pPlu, String pDescription, String pUnit, long pCount, long pUnitValue,
      long pDiscount, long pVATRate) {
    ServiceOrderItemVo item_ = new ServiceOrderItemVo();
    item_.setPlu(pPlu);
    item_.setDescription(pDescription);
    item_.setMeasureUnit(pUnit);
    item_.setCount(pCount);
    item_.setUnitValue(pUnitValue);
    item_.setDiscountValue(pDiscount);
    item_.setVATTaxRate(pVATRate);
    return item_;
  }
}
