/*
 * Drives getInvoiceJSONMessage with orders built by the helpers and parses each body as JSON.
 * Checks cover totals, tax groups, item fields, unit codes, text cleaning, the refusal of a null
 * unit, and getServiceDate.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyberia.facturaelectronica.comfandi.exception.ItemDataException;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.JSONMessageVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderItemVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderTenderVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderVo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class JSONMessagesCarvajalBuilderTest {

  /**
   * Passed with PLU "9001"; the zero-VAT test shows 66 per unit removed from the base of lines
   * with that PLU.
   */
  private static final BigDecimal BAG_TAX = new BigDecimal(66);

  private ServiceOrderVo order(ServiceOrderItemVo... pItems) {
    ServiceOrderVo order_ = new ServiceOrderVo();
    order_.setFiscalResolNumber("18764000001234");
    order_.setFiscalResolIniDate("2026-01-01");
    order_.setFiscalResolEndDate("2027-12-31");
    order_.setFiscalPrefix("FE");
    order_.setFiscalResolFirstNumber("1");
    order_.setFiscalResolLastNumber("500000");
    order_.setDateTime("2612171030");
    // Two tenders with the same code; the first is voided.
    for (int i = 0; i < 2; i++) {
      ServiceOrderTenderVo tender_ = new ServiceOrderTenderVo();
      tender_.setCodMDPDian("10");
      tender_.setMdpDian(10);
      tender_.setVoided(i == 0);
      order_.getTendersList().add(tender_);
    }
    for (ServiceOrderItemVo item_ : pItems) {
      order_.getItemsList().add(item_);
    }
    return order_;
  }

  /**
   * The discount, ICUI and consumption rates stay zero unless a test sets them.
   */
  private ServiceOrderItemVo item(String pPlu, String pUnit, long pCount, long pUnitValue, long pVATRate) {
    ServiceOrderItemVo item_ = new ServiceOrderItemVo();
    item_.setPlu(pPlu);
    item_.setDescription("Item " + pPlu);
    item_.setMeasureUnit(pUnit);
    item_.setCount(pCount);
    item_.setUnitValue(pUnitValue);
    item_.setVATTaxRate(pVATRate);
    return item_;
  }

  private JsonNode parse(JSONMessageVo pMessage) throws Exception {
    String body_ = pMessage.getJSONMessageBody().trim();
    // The body is trimmed, its last character is dropped, and the rest is wrapped in braces, so it
    // must be object members followed by one extra character.
    return new ObjectMapper().readTree("{" + body_.substring(0, body_.length() - 1) + "}");
  }

  @Test
  void invoiceBodyIsJsonWithTheItemsTotals() throws Exception {
    ServiceOrderItemVo coffee_ = item("1001", "UND", 2, 12000, 19);
    // The expected ITE_11 shows accents stripped, quotes, angle brackets and the backslash
    // dropped, a double space left where the backslash stood, and the outer spaces trimmed.
    coffee_.setDescription(" Café \"molido\" <ñandú> \\ 500 g ");
    ServiceOrderItemVo cheese_ = item("2001", "KLG", 1250, 24000, 0);
    cheese_.setDiscountValue(3000);
    JSONMessageVo message_ = new JSONMessagesCarvajalBuilder().getInvoiceJSONMessage(
        order(coffee_, item("1002", "UND", 1, 4200, 5), cheese_, item("9001", "UND", 2, 250, 19)), "9001", BAG_TAX);

    JsonNode json_ = parse(message_);
    // Lines: 24000 + 4200 + 21600 * 1.25 + 500; bases 20168 + 4000 + 27000 + 309.
    assertEquals(55700, json_.get("TOT").get("TOT_5").asLong());
    assertEquals(51477, json_.get("TOT").get("TOT_1").asLong());
    assertEquals(new BigDecimal(55700), message_.getTrxTotalAmount());
    // The taxes are the total minus the bases, 4223.
    assertEquals(new BigDecimal(55700 - 51477), message_.getTrxTotalTaxesAmount());
    // Rates are written with two decimals; the 19 group comes before the 5 group.
    assertEquals("19.00", json_.get("TIM").get(0).get("IMP").get(0).get("IMP_6").asText());
    assertEquals("5.00", json_.get("TIM").get(0).get("IMP").get(1).get("IMP_6").asText());
    assertEquals(1, json_.get("MEP").size());
    assertEquals("Cafe molido nandu  500 g", json_.get("ITE").get(0).get("ITE_11").asText());
    // KLG is sent as KGM.
    assertEquals("KGM", json_.get("ITE").get(2).get("ITE_4").asText());
    // Unit base before the discount, with the discount spread over 1.25 kg.
    assertEquals(24000, json_.get("ITE").get(2).get("ITE_7").asLong());
  }

  @Test
  void itemWithoutMeasureUnitIsRefused() {
    // A null measure unit makes the builder throw ItemDataException.
    ServiceOrderItemVo item_ = item("1001", null, 1, 1000, 19);
    assertThrows(ItemDataException.class,
        () -> new JSONMessagesCarvajalBuilder().getInvoiceJSONMessage(order(item_), "9001", BAG_TAX));
  }

  @Test
  void consumptionAndICUIItemsGiveValidJson() throws Exception {
    // 10800 with 8% consumption tax has a base of 10000 (ITE_7); after the 1080 discount the line
    // adds 9720 to TOT_5.
    ServiceOrderItemVo meal_ = item("3001", "UND", 1, 10800, 0);
    meal_.setConsumptionTaxRate(8);
    meal_.setDiscountValue(1080);
    ServiceOrderItemVo snack_ = item("3002", "UND", 1, 1150, 0);
    snack_.setICUITaxRate(15);
    ServiceOrderItemVo soda_ = item("3003", "UND", 1, 1340, 19);
    soda_.setICUITaxRate(15);
    JsonNode json_ = parse(new JSONMessagesCarvajalBuilder().getInvoiceJSONMessage(order(meal_, snack_, soda_), "9001", BAG_TAX));

    // The consumption tax group is the item's first TII entry, with code "04".
    assertEquals("04", json_.get("ITE").get(0).get("TII").get(0).get("IIM").get(0).get("IIM_1").asText());
    // ICUI is the second TII entry with code "35", both for the zero-VAT snack and for the 19%
    // soda.
    assertEquals("35", json_.get("ITE").get(1).get("TII").get(1).get("IIM").get(0).get("IIM_1").asText());
    assertEquals("35", json_.get("ITE").get(2).get("TII").get(1).get("IIM").get(0).get("IIM_1").asText());
    assertEquals(10000, json_.get("ITE").get(0).get("ITE_7").asLong());
    assertEquals(9720 + 1150 + 1340, json_.get("TOT").get("TOT_5").asLong());
  }

  @Test
  void zeroVATBagLinesAddTheirBases() throws Exception {
    // Both bag lines have zero VAT, so their reduced bases, 368 and 184, fall into one 0.00 group.
    JsonNode json_ = parse(new JSONMessagesCarvajalBuilder().getInvoiceJSONMessage(
        order(item("9001", "UND", 2, 250, 0), item("9001", "UND", 1, 250, 0)), "9001", BAG_TAX));
    // (500 - 2 * 66) + (250 - 66)
    JsonNode zeroRate_ = json_.get("TIM").get(0).get("IMP").get(0);
    assertEquals("0.00", zeroRate_.get("IMP_6").asText());
    assertEquals(552, zeroRate_.get("IMP_2").asLong());
    // TOT_3 equals that group's base here, since no other line exists.
    assertEquals(552, json_.get("TOT").get("TOT_3").asLong());
  }

  @Test
  void serviceDateTakesTheFirstSixDigits() {
    JSONMessagesCarvajalBuilder builder_ = new JSONMessagesCarvajalBuilder();
    // The first six digits give yy, MM and dd, with the century "20" prefixed.
    assertEquals("2026-12-17", builder_.getServiceDate("2612171030"));
    // Six characters alone are not enough and give "".
    assertEquals("", builder_.getServiceDate("261217"));
    assertEquals("", builder_.getServiceDate(null));
  }
}
