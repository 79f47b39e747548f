/*
 * Builds the body of an electronic-invoice JSON message, as a text fragment, from a service order.
 * It writes resolution data (DRF), the tenders that are not voided (MEP), one entry per order item
 * with its quantity, base, discount and tax blocks (ITE), then per-tax totals (TIM) and
 * transaction totals (TOT). getInvoiceJSONMessage does all of this in one pass over the items: it
 * works out each item's base and taxes with DIANUtils, rounds them to whole units, and feeds VAT
 * amounts and bases into two per-rate maps through addVATValue and addVATBaseValue. After the loop
 * it reads those maps back through getVATValue and getVATBaseValue, with the rates sorted, to
 * write the totals, which are computed last but placed first in the returned body. Both maps are
 * replaced at the start of every build, so the getters report only the latest build plus any later
 * direct adds.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria;

import com.cyberia.facturaelectronica.comfandi.exception.ItemDataException;
import com.cyberia.facturaelectronica.comfandi.mensajeria.utils.ArrayUtils;
import com.cyberia.facturaelectronica.comfandi.mensajeria.utils.DIANUtils;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.JSONMessageVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderItemVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderTenderVo;
import com.cyberia.facturaelectronica.comfandi.mensajeria.vos.ServiceOrderVo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class JSONMessagesCarvajalBuilder {

    /**
     * Per-instance map from VAT rate, boxed as a Long, to the VAT amount accumulated for that
     * rate. getInvoiceJSONMessage replaces it with an empty map at the start of each call, so its
     * contents belong to one message at a time.
     */
    private HashMap theVATTableHash = null;
    /**
     * Uses the same keys as the VAT map but holds the summed taxable bases, so the two maps
     * together give base and tax per rate for the TIM and TOT blocks.
     */
    private HashMap theVATBasesTableHash = null;
    /**
     * Scale used for every amount rounding in this class. With 0, amounts are rounded half-up to
     * whole units, so 1597.5 becomes 1598.
     */
    public static final int DECIMAL_NUMBER = 0;
    /**
     * Holds the ICUI rate text of the last item in a build whose rounded ICUI amount was positive,
     * and is written into the ICUI total group. If items carry different ICUI rates, only the last
     * one appears there. It is not cleared between builds.
     */
    public String theICUITaxValue = "";

    /**
     * Threshold below which a weighed quantity keeps three decimals instead of two. It is built
     * from a double and compared through doubleValue, so it acts as the double 0.005. For example,
     * 4 grams gives 0.004 and is written with three decimals, while 5 grams gives 0.005, is not
     * below the threshold, and rounds half-up to 0.01.
     */
    public static final BigDecimal WEIGHABLE_MINIMUM_QUANTITY = new BigDecimal(0.005);

    /**
     * Walks the order once and returns the message body together with the transaction total and
     * the total taxes. Tenders and items are read by index from the order's lists. An item with no
     * measure unit aborts the whole build with ItemDataException, and nothing is returned.
     * pBagItemCode selects the item whose PLU gets the bag treatment, and pUnitaryBagTaxValue is
     * the per-bag tax; only its whole-unit part enters the item's tax amount.
     */
    public JSONMessageVo getInvoiceJSONMessage(ServiceOrderVo pOrder, String pBagItemCode, BigDecimal pUnitaryBagTaxValue)
            throws ItemDataException {
        int i;
        JSONMessageVo methosAnswer_ = new JSONMessageVo();
        String strAnswer_ = "";

        // Collects DRF, MEP and ITE in output order; the TIM and TOT strings are built separately
        // and placed ahead of this text at the end.
        StringBuffer answer_ = new StringBuffer("");

        //Respuesta de DRF
        answer_.append("\t\t\t\"DRF\": {\n");
        // The resolution number and the first and last numbers are written unquoted, as JSON
        // numbers, while the dates and the prefix are quoted. The getter values are inserted as
        // they are, with no escaping.
        answer_.append("\t\t\t\t\"DRF_1\": " + pOrder.getFiscalResolNumber() + ",\n");
        answer_.append("\t\t\t\t\"DRF_2\": \"" + pOrder.getFiscalResolIniDate() + "\",\n");
        answer_.append("\t\t\t\t\"DRF_3\": \"" + pOrder.getFiscalResolEndDate() + "\",\n");
        answer_.append("\t\t\t\t\"DRF_4\": \"" + pOrder.getFiscalPrefix() + "\",\n");
        answer_.append("\t\t\t\t\"DRF_5\": " + pOrder.getFiscalResolFirstNumber() + ",\n");
        answer_.append("\t\t\t\t\"DRF_6\": " + pOrder.getFiscalResolLastNumber() + "\n");
        answer_.append("\t\t\t},\n");

        //Respuesta de MEP
        ServiceOrderTenderVo tndVo_ = null;
        // A comma goes before every written tender except the first, so skipped voided tenders
        // leave no stray separators. If every tender is voided, the array is written empty.
        boolean firstTender_ = true;
        answer_.append("\t\t\t\"MEP\": [\n");
        for (i = 0; i < pOrder.getTendersList().size(); i++) {
            tndVo_ = (ServiceOrderTenderVo) pOrder.getTendersList().get(i);
            if (!tndVo_.isVoided()) {
                if (!firstTender_) {
                    answer_.append(",\n");
                }
                firstTender_ = false;
                answer_.append("\t\t\t\t{\n");
                answer_.append("\t\t\t\t\t\"MEP_1\": \"" + tndVo_.getCodMDPDian() + "\",\n");
                answer_.append("\t\t\t\t\t\"MEP_2\": " + tndVo_.getMdpDian() + ",\n");
                // Every tender gets the order's date through getServiceDate rather than a date of
                // its own. An order date shorter than ten characters yields an empty string here.
                answer_.append("\t\t\t\t\t\"MEP_3\": \"" + getServiceDate(pOrder.getDateTime()) + "\"\n");
                answer_.append("\t\t\t\t}");
            }
        }

        answer_.append("\n");
        answer_.append("\t\t\t],\n");

        System.out.println("Tenders->" + answer_.toString());

        //Variables de impuestos
        BigDecimal BDICUITax_ = new BigDecimal(0);
        BigDecimal BDConsumptionTax_ = new BigDecimal(0);
        BigDecimal BDTaxBags_ = new BigDecimal(0);
        long theBagsInTrx_ = 0;
        // Fresh maps for every build, so amounts from an earlier message never reach this
        // message's totals.
        theVATTableHash = new HashMap();
        theVATBasesTableHash = new HashMap();
        BigDecimal BDBaseICUITax_ = new BigDecimal(0);
        BigDecimal BDBaseICUITaxImponible_ = new BigDecimal(0);
        BigDecimal BDBaseConsumptionTax_ = new BigDecimal(0);
        BigDecimal BDBaseBagsTax_ = new BigDecimal(0);

        //Respuesta de ITE
        answer_.append("\t\t\t\"ITE\": [\n");
        // Each item becomes one ITE entry, numbered from 1 in list order. No item is skipped, so
        // ITE_1 always equals the item's position plus one.
        for (i = 0; i < pOrder.getItemsList().size(); i++) {
            if (i == 8) {
                System.out.println("Este es");
            }
            ServiceOrderItemVo itmVo_ = (ServiceOrderItemVo) pOrder.getItemsList().get(i);
            // Checked before anything is appended for the item, because every branch below
            // compares the measure unit with "KLG" and would otherwise fail on null.
            if (itmVo_.getMeasureUnit() == null) {
                throw new ItemDataException("Error en unidad de medida item:" + itmVo_.getPlu());
            }
            if (i > 0) {
                answer_.append(",\n");
            }
            answer_.append("\t\t\t\t{\n");
            answer_.append("\t\t\t\t\t\"ITE_1\": " + (i + 1) + ",\n");

            //El conteo de los pesables llega en gramos:  13412 -> 13.412kg
            BigDecimal weighableCount_ = new BigDecimal(0);
            // Weighed items arrive in grams and are converted to kilograms at scale 3, which is
            // exact for whole grams: 13412 becomes 13.412 and is written as 13.41. Other units are
            // written as the integer count with ".00" appended, so 4 becomes 4.00.
            if (itmVo_.getMeasureUnit().equals("KLG")) {
                weighableCount_ = new BigDecimal(itmVo_.getCount());
                weighableCount_ = weighableCount_.divide(new BigDecimal(1000), 3, BigDecimal.ROUND_HALF_UP);
                if (weighableCount_.doubleValue() < WEIGHABLE_MINIMUM_QUANTITY.doubleValue()) {
                    answer_.append("\t\t\t\t\t\"ITE_3\": " + weighableCount_.setScale(3, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                } else {
                    answer_.append("\t\t\t\t\t\"ITE_3\": " + weighableCount_.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                }
            } else {
                answer_.append("\t\t\t\t\t\"ITE_3\": " + itmVo_.getCount() + ".00,\n");
            }
            answer_.append("\t\t\t\t\t\"ITE_4\": \"" + DIANUtils.getDianUnitCode(itmVo_.getMeasureUnit()) + "\",\n");

            float VATTaxRate_ = 0;
            float ICUITaxRate_ = 0;
            float consumptionTaxRate_ = 0;

            // The VAT rate is later passed to addVATValue, which takes a long, so its getter
            // returns a whole number. Widened to float here, it is summed with the other two rates
            // whenever a base is derived from a price.
            VATTaxRate_ = itmVo_.getVATTaxRate();
            ICUITaxRate_ = itmVo_.getICUITaxRate();
            consumptionTaxRate_ = itmVo_.getConsumptionTaxRate();

            //Se obtiene el valor unitario sin descuentos
            long unitValue_ = itmVo_.getUnitValue();
            long discountedUnitValue_ = itmVo_.getUnitValue();
            //Se obtiene el total base del descuento para el item
            BigDecimal discountBaseValue_ = new BigDecimal(0);
            BigDecimal BDDiscount_ = new BigDecimal(0);
            // The discount is an amount for the whole item, spread over the quantity. For weighed
            // items it is divided by the kilograms and rounded to a whole unit, so 500 over 1.250
            // kg gives 400. For counted items it is divided by the count at scale 3 and longValue
            // truncates, so 1000 over 6 gives 166.667 and 166 is taken off the unit price. A zero
            // count with a discount throws ArithmeticException.
            if (itmVo_.getDiscountValue() > 0) {
                BDDiscount_ = new BigDecimal(itmVo_.getDiscountValue());

                if (itmVo_.getMeasureUnit().equals("KLG")) {
                    BDDiscount_ = BDDiscount_.divide(weighableCount_, 3, BigDecimal.ROUND_HALF_UP);
                    BDDiscount_ = BDDiscount_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
                } else {
                    BDDiscount_ = BDDiscount_.divide(new BigDecimal(itmVo_.getCount()), 3, BigDecimal.ROUND_HALF_UP);
                }
                discountedUnitValue_ -= BDDiscount_.longValue();
                if (itmVo_.getMeasureUnit().equals("KLG")) {
                    System.out.println("itmVo_.getDiscountValue()->" + itmVo_.getDiscountValue());
                    System.out.println("weighableCount_->" + weighableCount_);
                    // The base of the same per-kilogram discount that was subtracted above.
                    discountBaseValue_ = DIANUtils.getBaseValue(BDDiscount_.longValue(), (VATTaxRate_ + ICUITaxRate_ + consumptionTaxRate_));
                    System.out.println("discountBaseValue_->" + discountBaseValue_.toString());
                } else {
                    // This is integer division and truncates. For example, 1000 / 3 gives 333.
                    discountBaseValue_ = DIANUtils.getBaseValue(itmVo_.getDiscountValue() / itmVo_.getCount(), (VATTaxRate_ + ICUITaxRate_ + consumptionTaxRate_));
                }
            }

            //Se obtiene el valor base del item sin impuestos
            BigDecimal baseTotal_ = new BigDecimal(0);
            // baseTotal_ is the item's taxable base. Every tax below, the ITE_5 value for ordinary
            // items, and the VAT, consumption and ICUI bases all come from it, so changing its
            // rounding moves every tax figure of the item.
            if (itmVo_.getMeasureUnit().equals("KLG")) {
                // The base is taken from the discounted unit price using the sum of all three
                // rates, to 5 decimals. It is then multiplied by the quantity and rounded to whole
                // pesos below, so rounding happens once per line rather than per unit.
                baseTotal_ = DIANUtils.getBaseValue(discountedUnitValue_, (VATTaxRate_ + ICUITaxRate_ + consumptionTaxRate_), 5);
                baseTotal_ = baseTotal_.multiply(weighableCount_);
            } else {
                baseTotal_ = DIANUtils.getBaseValue(discountedUnitValue_, (VATTaxRate_ + ICUITaxRate_ + consumptionTaxRate_), 5);
                baseTotal_ = baseTotal_.multiply(new BigDecimal(itmVo_.getCount()));
            }
            baseTotal_ = baseTotal_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
            // discountedEntryTotal_, rounded here, is the amount charged for the item, and the
            // one-unit rounding corrections compare against it. entryTotal_ uses the undiscounted
            // price and appears, rounded, only as the discount block's amount. For example, 7600 a
            // kilo for 1.250 kg gives 9500 charged, against 10000 at the list price of 8000.
            BigDecimal discountedEntryTotal_ = new BigDecimal(discountedUnitValue_);
            BigDecimal entryTotal_ = new BigDecimal(unitValue_);
            if (itmVo_.getMeasureUnit().equals("KLG")) {
                discountedEntryTotal_ = discountedEntryTotal_.multiply(weighableCount_);
                entryTotal_ = entryTotal_.multiply(weighableCount_);
            } else {
                discountedEntryTotal_ = discountedEntryTotal_.multiply(new BigDecimal(itmVo_.getCount()));
                entryTotal_ = entryTotal_.multiply(new BigDecimal(itmVo_.getCount()));
            }
            discountedEntryTotal_ = discountedEntryTotal_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);

            //Se calcula el valor total base que se va a enviar para ITE_7
            //Base valor total
            BigDecimal entryTotalBase_ = new BigDecimal(discountedUnitValue_);
            BigDecimal BDUnitValue_ = new BigDecimal(discountedUnitValue_);
            BDUnitValue_ = BDUnitValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
            if (itmVo_.getMeasureUnit().equals("KLG")) {
                entryTotalBase_ = DIANUtils.getBaseValue(BDUnitValue_.longValue(), (VATTaxRate_ + ICUITaxRate_ + consumptionTaxRate_), 5);
            } else {
                entryTotalBase_ = DIANUtils.getBaseValue(BDUnitValue_.longValue(), (VATTaxRate_ + ICUITaxRate_ + consumptionTaxRate_), 5);
            }

            entryTotalBase_ = entryTotalBase_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);

            //Variables para la logica de las bolsas
            BigDecimal baseTotalBags_ = null;
            long unitValueWithouDiscountBags_ = 0;
            BigDecimal entryTotalBags_ = null;
            BigDecimal taxBag_ = null;
            BigDecimal totalVATTaxValueBags_ = null;
            BigDecimal unitBaseWithoutBagTax_ = null;

            // Bag items are priced from the undiscounted unit value, and their bag tax, times the
            // count, is removed from the amount before VAT. For example, 3 bags at 250 with a tax
            // of 50 give 750 minus 150, so VAT is figured on 600. The bag tax and the count also
            // accumulate for the transaction-level bag group.
            if (itmVo_.getPlu().equals(pBagItemCode)) {
                unitValueWithouDiscountBags_ = itmVo_.getUnitValue();
                entryTotalBags_ = new BigDecimal(unitValueWithouDiscountBags_);
                entryTotalBags_ = entryTotalBags_.multiply(new BigDecimal(itmVo_.getCount()));
                taxBag_ = new BigDecimal(pUnitaryBagTaxValue.longValue() * itmVo_.getCount());
                entryTotalBags_ = entryTotalBags_.subtract(taxBag_);
                BDTaxBags_ = BDTaxBags_.add(taxBag_);
                theBagsInTrx_ += itmVo_.getCount();

                totalVATTaxValueBags_ = DIANUtils.getTaxValue(entryTotalBags_, VATTaxRate_);
                baseTotalBags_ = DIANUtils.getBaseValue(entryTotalBags_.longValue(), VATTaxRate_);
                // The per-bag base written as ITE_7 is the unrounded base divided by the count and
                // rounded to a whole unit; the base itself is rounded only afterwards, for ITE_5.
                unitBaseWithoutBagTax_ = baseTotalBags_.divide(new BigDecimal(itmVo_.getCount()), DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
                baseTotalBags_ = baseTotalBags_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);

                answer_.append("\t\t\t\t\t\"ITE_5\": " + baseTotalBags_.toString() + ",\n");
            } else {
                answer_.append("\t\t\t\t\t\"ITE_5\": " + baseTotal_.toString() + ",\n");
            }
            answer_.append("\t\t\t\t\t\"ITE_6\": \"COP\",\n");

            //Para la bolsa se envia el valor unitario base sin el impuesto a la bolsa; para los demas se suma la base del descuento
            if (itmVo_.getPlu().equals(pBagItemCode)) {
                answer_.append("\t\t\t\t\t\"ITE_7\": " + unitBaseWithoutBagTax_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP) + ",\n");
            } else {
                // For other items, ITE_7 adds the base computed for the per-unit discount back
                // onto the discounted unit base. With no discount, discountBaseValue_ stays 0 and
                // ITE_7 is just entryTotalBase_.
                answer_.append("\t\t\t\t\t\"ITE_7\": " + (entryTotalBase_.add(discountBaseValue_)).setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP) + ",\n");
            }
            answer_.append("\t\t\t\t\t\"ITE_8\": \"COP\",\n");
            // The description is trimmed and passed through removeSpecialCharacters before it is
            // quoted.
            answer_.append("\t\t\t\t\t\"ITE_11\": \"" + DIANUtils.removeSpecialCharacters(itmVo_.getDescription().trim()) + "\",\n");
            answer_.append("\t\t\t\t\t\"ITE_21\": " + discountedEntryTotal_.toString() + ",\n");
            answer_.append("\t\t\t\t\t\"ITE_22\": \"COP\",\n");

            //El conteo de la orden se debe enviar de la siguiente manera:  13.412kg -> 13.41
            if (itmVo_.getMeasureUnit().equals("KLG")) {
                // ITE_27 repeats the quantity formatting used for ITE_3, with the same threshold
                // and the same weighableCount_, so the two values always agree.
                if (weighableCount_.doubleValue() < WEIGHABLE_MINIMUM_QUANTITY.doubleValue()) {
                    answer_.append("\t\t\t\t\t\"ITE_27\": " + weighableCount_.setScale(3, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                } else {
                    answer_.append("\t\t\t\t\t\"ITE_27\": " + weighableCount_.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                }
            } else {
                answer_.append("\t\t\t\t\t\"ITE_27\": " + itmVo_.getCount() + ".00,\n");
            }

            answer_.append("\t\t\t\t\t\"ITE_28\": \"" + DIANUtils.getDianUnitCode(itmVo_.getMeasureUnit()) + "\",\n");
            answer_.append("\t\t\t\t\t\"IAE\": {\n");
            // The PLU is written unquoted, so it is valid JSON only if the code is numeric.
            answer_.append("\t\t\t\t\t\t\"IAE_1\": " + itmVo_.getPlu() + ",\n");
            answer_.append("\t\t\t\t\t\t\"IAE_2\": 999\n");
            answer_.append("\t\t\t\t\t}");

            // The discount block appears only for items with a positive discount. The percent is
            // the discount times 100 over the unit price, then divided by the quantity and rounded
            // to a whole number: 300 off a price of 1000 on 2 units gives 30, then 15, written as
            // 15.00. With a unit price of 0, the double division gives infinity and the BigDecimal
            // constructor throws NumberFormatException.
            if (itmVo_.getDiscountValue() > 0) {
                double dDiscountPercent_ = ((itmVo_.getDiscountValue() * 100.0) / itmVo_.getUnitValue());
                BigDecimal DiscountPercent_ = new BigDecimal(dDiscountPercent_);
                if (itmVo_.getMeasureUnit().equals("KLG")) {
                    DiscountPercent_ = DiscountPercent_.divide(weighableCount_, DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
                } else {
                    DiscountPercent_ = DiscountPercent_.divide(new BigDecimal(itmVo_.getCount()), DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
                }
                DiscountPercent_ = DiscountPercent_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
                answer_.append(",\n");
                answer_.append("\t\t\t\t\t\"IDE\": [\n");
                answer_.append("\t\t\t\t\t\t{\n");

                answer_.append("\t\t\t\t\t\t\t\"IDE_1\": \"false\",\n");
                answer_.append("\t\t\t\t\t\t\t\"IDE_2\": " + itmVo_.getDiscountValue() + ".00,\n");
                answer_.append("\t\t\t\t\t\t\t\"IDE_3\": \"COP\",\n");
                // DiscountPercent_ has scale 0, so appending ".00" yields a two-decimal figure; a
                // nonzero scale here would produce text such as "15.0.00".
                answer_.append("\t\t\t\t\t\t\t\"IDE_6\": " + DiscountPercent_ + ".00,\n");
                answer_.append("\t\t\t\t\t\t\t\"IDE_7\": " + entryTotal_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                answer_.append("\t\t\t\t\t\t\t\"IDE_8\": \"COP\",\n");
                answer_.append("\t\t\t\t\t\t\t\"IDE_10\": 1\n");
                answer_.append("\t\t\t\t\t\t}\n");
                answer_.append("\t\t\t\t\t]");
            }

            //Se calcula el impuesto iva y se construye el XML

            BigDecimal totalVATTaxValue_ = DIANUtils.getTaxValueFromBaseValue(baseTotal_, VATTaxRate_);
            totalVATTaxValue_ = totalVATTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
            if (VATTaxRate_ > 0 && ICUITaxRate_ == 0) {
                long diff_ = (totalVATTaxValue_.longValue() + baseTotal_.longValue()) - discountedEntryTotal_.longValue();
                if (diff_ == 1) {
                    totalVATTaxValue_ = totalVATTaxValue_.subtract(new BigDecimal(1));
                } else if (diff_ == -1) {
                    totalVATTaxValue_ = totalVATTaxValue_.add(new BigDecimal(1));
                }
            }
            String strVATXML_ = "";
            String strConsumptionTaxXML_ = "";
            //Se calcula el valor del impuesto al consumo
            BigDecimal totalConsumptionTaxValue_ = new BigDecimal(0);
            if (consumptionTaxRate_ > 0) {
                totalConsumptionTaxValue_ = DIANUtils.getTaxValueFromBaseValue(baseTotal_, consumptionTaxRate_);
                totalConsumptionTaxValue_ = totalConsumptionTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
            }

            //Se calcula el valor del impuesto a los ultraprocesados (ICUI)
            BigDecimal totalICUITaxValue_ = DIANUtils.getTaxValueFromBaseValue(baseTotal_, ICUITaxRate_);
            totalICUITaxValue_ = totalICUITaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);

            /**
             * Se ajusta en 1 la diferencia de redondeo frente al total de venta
             */
            if (consumptionTaxRate_ > 0 && ICUITaxRate_ == 0) {
                long diff_ = (totalConsumptionTaxValue_.longValue() + baseTotal_.longValue()) - discountedEntryTotal_.longValue();
                if (diff_ == 1) {
                    totalConsumptionTaxValue_ = totalConsumptionTaxValue_.subtract(new BigDecimal(1));
                } else if (diff_ == -1) {
                    totalConsumptionTaxValue_ = totalConsumptionTaxValue_.add(new BigDecimal(1));
                }
            } else if (consumptionTaxRate_ > 0 && ICUITaxRate_ > 0) {
                // When consumption and ICUI both apply, the one-unit gap against the charged total
                // is measured over base, ICUI and consumption together, and only the consumption
                // amount moves. The difference is taken the other way round from the VAT check, so
                // a total one unit above the sum adds 1.
                long diff_ = discountedEntryTotal_.longValue()
                        - (baseTotal_.longValue() + totalICUITaxValue_.longValue() + totalConsumptionTaxValue_.longValue());
                if (diff_ == 1) {
                    totalConsumptionTaxValue_ = totalConsumptionTaxValue_.add(new BigDecimal(1));
                } else if (diff_ == -1) {
                    totalConsumptionTaxValue_ = totalConsumptionTaxValue_.subtract(new BigDecimal(1));
                }
            } else if (ICUITaxRate_ > 0 && VATTaxRate_ == 0 && consumptionTaxRate_ == 0) {
                // ICUI alone takes the correction itself. An item with ICUI and VAT but no
                // consumption tax gets no correction on either tax.
                long diff_ = discountedEntryTotal_.longValue() - (baseTotal_.longValue() + totalICUITaxValue_.longValue());
                if (diff_ == 1) {
                    totalICUITaxValue_ = totalICUITaxValue_.add(new BigDecimal(1));
                } else if (diff_ == -1) {
                    totalICUITaxValue_ = totalICUITaxValue_.subtract(new BigDecimal(1));
                }
            }

            // Exactly one tax string is prepared per item: the consumption block when a
            // consumption rate exists, otherwise a bag block or a VAT block. Only the VAT and bag
            // branches feed the per-rate maps; consumption items add to their own accumulators and
            // never reach the VAT maps.
            if (consumptionTaxRate_ > 0) {
                strConsumptionTaxXML_ += ",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\"TII\": [\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t{\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\"TII_1\": " + totalConsumptionTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\"TII_2\": \"COP\",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\"TII_3\": \"false\",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\"IIM\": [\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t{\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_1\": \"04\",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_2\": " + totalConsumptionTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_3\": \"COP\",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_4\": " + baseTotal_.toString() + ",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_5\": \"COP\",\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_6\": \"" + itmVo_.getConsumptionTaxRate() + ".00\"\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t\t}\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t\t]\n";
                strConsumptionTaxXML_ += "\t\t\t\t\t\t}";

                BDBaseConsumptionTax_ = BDBaseConsumptionTax_.add(baseTotal_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP));
                BDConsumptionTax_ = BDConsumptionTax_.add(totalConsumptionTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP));
            } else if (itmVo_.getPlu().equals(pBagItemCode)) {
                strVATXML_ += ",\n";
                strVATXML_ += "\t\t\t\t\t\"TII\": [\n";
                strVATXML_ += "\t\t\t\t\t\t{\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_1\": " + totalVATTaxValueBags_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_2\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_3\": \"false\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"IIM\": [\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t{\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_1\": \"01\",\n";
                // The map receives the rounded VAT, so each per-rate total is a sum of whole
                // amounts and matches the sum of the IIM_2 values written for that rate.
                addVATValue(itmVo_.getVATTaxRate(), totalVATTaxValueBags_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP));
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_2\": " + totalVATTaxValueBags_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_3\": \"COP\",\n";
                addVATBaseValue(itmVo_.getVATTaxRate(), baseTotalBags_);
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_4\": " + baseTotalBags_.toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_5\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_6\": \"" + itmVo_.getVATTaxRate() + ".00\"\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t}\n";
                strVATXML_ += "\t\t\t\t\t\t\t]\n";
                strVATXML_ += "\t\t\t\t\t\t}";

                strVATXML_ += ",\n";
                // The base of every bag line whose VAT is zero adds to the bag base.
                if (totalVATTaxValueBags_.longValue() == 0) {
                    BDBaseBagsTax_ = BDBaseBagsTax_.add(baseTotalBags_.add(totalVATTaxValueBags_));
                }
                strVATXML_ += "\t\t\t\t\t\t{\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_1\": " + taxBag_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_2\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_3\": \"false\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"IIM\": [\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t{\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_1\": \"22\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_2\": " + taxBag_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_3\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_4\": " + itmVo_.getCount() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_5\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_7\": " + pUnitaryBagTaxValue.toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_8\": \"94\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_9\": " + pUnitaryBagTaxValue.toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_10\": \"COP\"\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t}\n";
                strVATXML_ += "\t\t\t\t\t\t\t]\n";
                strVATXML_ += "\t\t\t\t\t\t}";
            } else {
                strVATXML_ += ",\n";
                strVATXML_ += "\t\t\t\t\t\"TII\": [\n";
                strVATXML_ += "\t\t\t\t\t\t{\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_1\": " + totalVATTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_2\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"TII_3\": \"false\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\"IIM\": [\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t{\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_1\": \"01\",\n";
                addVATValue(itmVo_.getVATTaxRate(), totalVATTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP));
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_2\": " + totalVATTaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_3\": \"COP\",\n";
                addVATBaseValue(itmVo_.getVATTaxRate(), baseTotal_);
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_4\": " + baseTotal_.toString() + ",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_5\": \"COP\",\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t\t\"IIM_6\": \"" + itmVo_.getVATTaxRate() + ".00\"\n";
                strVATXML_ += "\t\t\t\t\t\t\t\t}\n";
                strVATXML_ += "\t\t\t\t\t\t\t]\n";
                strVATXML_ += "\t\t\t\t\t\t}";
            }

            // Chooses which prepared string goes into the item. A positive VAT amount or a
            // positive bag tax selects the VAT string, and the consumption string is used only
            // when neither is present. The flag makes the closing bracket of the tax array be
            // written after the item's tax entries.
            boolean closeTaxArrayTag_ = false;
            if (totalVATTaxValue_.longValue() > 0 || taxBag_ != null && taxBag_.longValue() > 0) {
                answer_.append(strVATXML_);
                closeTaxArrayTag_ = true;
            } else if (totalConsumptionTaxValue_.longValue() > 0) {
                answer_.append(strConsumptionTaxXML_);
                closeTaxArrayTag_ = true;
            }
            // An ICUI entry is added only when its rounded amount is positive. If no VAT or
            // consumption amount was written, the VAT string with its zero VAT entry is appended
            // first, so the ICUI entry follows it in the same array. The ICUI base always counts
            // toward the ICUI total, and toward the zero-rate VAT base only when the item has no
            // VAT or consumption amount.
            if (totalICUITaxValue_.longValue() > 0) {
                if (totalVATTaxValue_.longValue() == 0 && totalConsumptionTaxValue_.longValue() == 0) {
                    answer_.append(strVATXML_);
                }
                answer_.append(",\n");
                if (!closeTaxArrayTag_) {
                    strVATXML_ += "\t\t\t\t\t\"TII\": [\n";
                    closeTaxArrayTag_ = true;
                }
                answer_.append("\t\t\t\t\t\t{\n");
                answer_.append("\t\t\t\t\t\t\t\"TII_1\": " + totalICUITaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                answer_.append("\t\t\t\t\t\t\t\"TII_2\": \"COP\",\n");
                answer_.append("\t\t\t\t\t\t\t\"TII_3\": \"false\",\n");
                answer_.append("\t\t\t\t\t\t\t\"IIM\": [\n");
                answer_.append("\t\t\t\t\t\t\t\t{\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_1\": \"35\",\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_2\": " + totalICUITaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_3\": \"COP\",\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_4\": " + baseTotal_.toString() + ",\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_5\": \"COP\",\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_6\": \"" + itmVo_.getICUITaxRate() + ".00\",\n");
                answer_.append("\t\t\t\t\t\t\t\t\t\"IIM_11\": \"ICUI\"\n");
                answer_.append("\t\t\t\t\t\t\t\t}\n");
                answer_.append("\t\t\t\t\t\t\t]\n");
                answer_.append("\t\t\t\t\t\t}");

                theICUITaxValue = ("" + itmVo_.getICUITaxRate());
                BDICUITax_ = BDICUITax_.add(totalICUITaxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP));
                BDBaseICUITax_ = BDBaseICUITax_.add(baseTotal_);

                if (totalVATTaxValue_.longValue() == 0 && totalConsumptionTaxValue_.longValue() == 0) {
                    BDBaseICUITaxImponible_ = BDBaseICUITaxImponible_.add(baseTotal_);
                }
            }

            // Each item closes with a newline, the tax-array bracket when the flag is set, and its
            // brace. The comma between items is written at the start of the next item.
            answer_.append("\n");
            if (closeTaxArrayTag_) {
                answer_.append("\t\t\t\t\t]\n");
            }
            answer_.append("\t\t\t\t}");
        }
        answer_.append("\n");
        answer_.append("\t\t\t],\n");

        //Total IVA  TIM
        System.out.println("Total IVA 19_->" + getVATValue(19).toString());
        System.out.println("Total Base IVA 19_->" + getVATBaseValue(19).toString());

        System.out.println("Total IVA 5_->" + getVATValue(5).toString());
        System.out.println("Total Base IVA 5_->" + getVATBaseValue(5).toString());

        System.out.println("Total IVA 0_->" + getVATValue(0).toString());
        System.out.println("Total Base IVA 0_->" + getVATBaseValue(0).toString());

        //Se recorren todos los porcentajes de Iva en la transaccion
        Set keys_ = theVATTableHash.keySet();
        Iterator iterator_ = keys_.iterator();
        int[] VATTAXArray_ = new int[keys_.size()];
        int tempCounter_ = 0;
        while (iterator_.hasNext()) {
            VATTAXArray_[tempCounter_] = ((Long) iterator_.next()).intValue();
            tempCounter_++;
        }
        System.out.println(VATTAXArray_.length);
        // VAT groups are emitted highest rate first. The keys are Long because addVATValue takes a
        // long, so the Long cast above holds only while every insert passes a long.
        VATTAXArray_ = ArrayUtils.orderArray(VATTAXArray_, ArrayUtils.DESCENDING);
        System.out.println("Array Ordenado");
        BigDecimal BDTotalVATValue_ = new BigDecimal(0);

        //Total de iva en la Transaccion
        for (int j = 0; j < VATTAXArray_.length; j++) {
            BDTotalVATValue_ = BDTotalVATValue_.add(getVATValue(VATTAXArray_[j]));
        }

        // The TOT_1 base is every recorded VAT base, rate 0 included, plus the consumption base.
        // Items with only ICUI, and bag items, are already counted here through the rate they were
        // recorded under.
        BigDecimal BDTotalVATBaseValue_ = new BigDecimal(0);
        for (int j = 0; j < VATTAXArray_.length; j++) {
            BDTotalVATBaseValue_ = BDTotalVATBaseValue_.add(getVATBaseValue(VATTAXArray_[j]));
        }
        BDTotalVATBaseValue_ = BDTotalVATBaseValue_.add(BDBaseConsumptionTax_);
        System.out.println("Total IVA_->" + BDTotalVATValue_.toString());
        System.out.println("Total Base IVA->" + BDTotalVATBaseValue_.toString());

        String strVATTotalValuesXML_ = "";

        strVATTotalValuesXML_ += "\t\t\t\"TIM\": [\n";
        // pendigColon_ records whether an element has been written that the next sibling must be
        // separated from by a comma. taxesInTrxNumber_ counts written tax entries and groups; if
        // it stays 0, the whole TIM text is dropped. VATsInTrxNumber_ counts only per-rate VAT
        // entries.
        boolean pendigColon_ = false;
        int VATsInTrxNumber_ = 0;
        int taxesInTrxNumber_ = 0;
        // All positive VAT amounts share one TIM group whose TIM_2 is the VAT total, and each rate
        // adds one IMP entry with its summed base and VAT. The group header and the IMP array are
        // opened at the first rate with a positive amount, and rates whose VAT is zero produce no
        // entry.
        for (int j = 0; j < VATTAXArray_.length; j++) {
            if (getVATValue(VATTAXArray_[j]).longValue() > 0) {
                if (taxesInTrxNumber_ == 0) {
                    strVATTotalValuesXML_ += "\t\t\t\t{\n";
                    strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_1\": \"false\",\n";
                    strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_2\": " + BDTotalVATValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                    strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_3\": \"COP\",\n";
                }
                if (pendigColon_) {
                    strVATTotalValuesXML_ += ",\n";
                } else {
                    if (taxesInTrxNumber_ > 0) {
                        strVATTotalValuesXML_ += "\n";
                    } else {
                        strVATTotalValuesXML_ += "\t\t\t\t\t\"IMP\": [\n";
                    }
                    pendigColon_ = true;
                }
                strVATTotalValuesXML_ += "\t\t\t\t\t\t{\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_1\": \"01\",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_2\": " + getVATBaseValue(VATTAXArray_[j]).toString() + ",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_3\": \"COP\",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_4\": " + getVATValue(VATTAXArray_[j]).toString() + ",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_5\": \"COP\",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_6\": \"" + VATTAXArray_[j] + ".00\"\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\t}";
                pendigColon_ = true;

                taxesInTrxNumber_++;
                VATsInTrxNumber_++;
            }
        }

        // A zero-rate VAT entry is added when there are ICUI-only bases or zero-VAT bag bases. It
        // joins the VAT group when one was opened, or opens the group itself. Its base is the sum
        // of those two, and its amount is whatever VAT is recorded under rate 0.
        if (BDBaseICUITaxImponible_.longValue() > 0 || BDBaseBagsTax_.longValue() > 0) {
            if (taxesInTrxNumber_ == 0) {
                strVATTotalValuesXML_ += "\t\t\t\t{\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_1\": \"false\",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_2\": " + BDTotalVATValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
                strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_3\": \"COP\",\n";
            }

            taxesInTrxNumber_++;
            if (pendigColon_) {
                strVATTotalValuesXML_ += ",\n";
            } else {
                if (VATsInTrxNumber_ > 0) {
                    strVATTotalValuesXML_ += "\n";
                } else {
                    strVATTotalValuesXML_ += "\t\t\t\t\t\"IMP\": [\n";
                }
                pendigColon_ = true;
            }
            BigDecimal BDTotalTaxZeroBaseImponible_ = BDBaseICUITaxImponible_.add(BDBaseBagsTax_);
            BDTotalTaxZeroBaseImponible_ = BDTotalTaxZeroBaseImponible_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP);
            strVATTotalValuesXML_ += "\t\t\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_1\": \"01\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_2\": " + BDTotalTaxZeroBaseImponible_.toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_4\": " + getVATValue(0) + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_5\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_6\": \"0.00\"\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t}";

        }

        // The VAT group is closed only if something was written into it. No other group has been
        // added yet, so the counter reflects only VAT entries at this point.
        if (taxesInTrxNumber_ > 0) {
            strVATTotalValuesXML_ += "\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t]\n";
            strVATTotalValuesXML_ += "\t\t\t\t}";
        }

        // Each other tax then adds a separate TIM group holding one IMP entry, in a fixed order
        // (ICUI, consumption, then bags), and each appears only when its transaction total is
        // positive.
        if (BDICUITax_.longValue() > 0) {
            if (pendigColon_) {
                strVATTotalValuesXML_ += ",\n";
            } else {
                if (taxesInTrxNumber_ > 0) {
                    strVATTotalValuesXML_ += "\n";
                }
                pendigColon_ = true;
            }
            taxesInTrxNumber_++;

            strVATTotalValuesXML_ += "\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_1\": \"false\",\n";
            // The ICUI amounts are written without setScale because every amount added to them was
            // already whole; the rate text comes from theICUITaxValue.
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_2\": " + BDICUITax_.toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"IMP\": [\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_1\": \"35\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_2\": " + BDBaseICUITax_.toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_4\": " + BDICUITax_.toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_5\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_6\": \"" + theICUITaxValue + ".00\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_11\": \"ICUI\"\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t}\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t]\n";
            strVATTotalValuesXML_ += "\t\t\t\t}";
        }

        if (BDConsumptionTax_.longValue() > 0) {
            taxesInTrxNumber_++;

            if (pendigColon_) {
                strVATTotalValuesXML_ += ",\n";
            } else {
                strVATTotalValuesXML_ += "\n";
                pendigColon_ = true;
            }
            strVATTotalValuesXML_ += "\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_1\": \"false\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_2\": " + BDConsumptionTax_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"IMP\": [\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_1\": \"04\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_2\": " + BDBaseConsumptionTax_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_4\": " + BDConsumptionTax_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_5\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_6\": \"8.00\"\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t}\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t]\n";
            strVATTotalValuesXML_ += "\t\t\t\t}";
        }

        // The bag group reports the number of bags in IMP_2 and IMP_7, the per-bag tax in IMP_9,
        // and the total bag tax in IMP_4 and TIM_2.
        if (BDTaxBags_.longValue() > 0) {
            taxesInTrxNumber_++;

            if (pendigColon_) {
                strVATTotalValuesXML_ += ",\n";
            } else {
                strVATTotalValuesXML_ += "\n";
                pendigColon_ = true;
            }
            strVATTotalValuesXML_ += "\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_1\": \"false\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_2\": " + BDTaxBags_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"TIM_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\"IMP\": [\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t{\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_1\": \"22\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_2\": " + theBagsInTrx_ + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_3\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_4\": " + BDTaxBags_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_5\": \"COP\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_7\": " + theBagsInTrx_ + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_8\": \"94\",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_9\": " + pUnitaryBagTaxValue.toString() + ",\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t\t\"IMP_10\": \"COP\"\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t\t}\n";
            strVATTotalValuesXML_ += "\t\t\t\t\t]\n";
            strVATTotalValuesXML_ += "\t\t\t\t}";
        }

        if (pendigColon_) {
            strVATTotalValuesXML_ += "\n";
        }

        // A TIM text with no entries is replaced by an empty string, so the body carries no empty
        // array. Otherwise the array is closed with a trailing comma, because the DRF key follows
        // it in the body.
        if (taxesInTrxNumber_ > 0) {
            strVATTotalValuesXML_ += "\t\t\t],\n";
        } else {
            strVATTotalValuesXML_ = "";
        }

        // The TOT_3 base adds the positive-rate VAT bases to the ICUI-only, consumption and
        // zero-VAT bag bases. The rate-0 key is skipped, so zero-rate bases count only through
        // those last sums.
        BigDecimal BDTotalVATBaseValueWithOtherTaxesBases_ = new BigDecimal(0);
        for (int j = 0; j < VATTAXArray_.length; j++) {
            if (VATTAXArray_[j] > 0) {
                BDTotalVATBaseValueWithOtherTaxesBases_ = BDTotalVATBaseValueWithOtherTaxesBases_.add(getVATBaseValue(VATTAXArray_[j]));
            }
        }
        BDTotalVATBaseValueWithOtherTaxesBases_ = BDTotalVATBaseValueWithOtherTaxesBases_.add(BDBaseICUITaxImponible_);
        BDTotalVATBaseValueWithOtherTaxesBases_ = BDTotalVATBaseValueWithOtherTaxesBases_.add(BDBaseConsumptionTax_);
        BDTotalVATBaseValueWithOtherTaxesBases_ = BDTotalVATBaseValueWithOtherTaxesBases_.add(BDBaseBagsTax_);
        //Total trx

        BigDecimal BDTotalTrxValue_ = new BigDecimal(0);
        BDTotalTrxValue_ = BDTotalTrxValue_.add(BDTotalVATBaseValue_);
        for (int j = 0; j < VATTAXArray_.length; j++) {
            if (VATTAXArray_[j] > 0) {
                BDTotalTrxValue_ = BDTotalTrxValue_.add(getVATValue(VATTAXArray_[j]));
            }
        }
        BDTotalTrxValue_ = BDTotalTrxValue_.add(BDICUITax_);
        BDTotalTrxValue_ = BDTotalTrxValue_.add(BDConsumptionTax_);
        BDTotalTrxValue_ = BDTotalTrxValue_.add(BDTaxBags_);

        // TOT
        String strTrxTotalValuesXML_ = "";
        strTrxTotalValuesXML_ += "\t\t\t\"TOT\": {\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_1\": " + BDTotalVATBaseValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_2\": \"COP\",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_3\": " + BDTotalVATBaseValueWithOtherTaxesBases_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_4\": \"COP\",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_5\": " + BDTotalTrxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_6\": \"COP\",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_7\": " + BDTotalTrxValue_.setScale(DECIMAL_NUMBER, BigDecimal.ROUND_HALF_UP).toString() + ",\n";
        strTrxTotalValuesXML_ += "\t\t\t\t\"TOT_8\": \"COP\"\n";
        strTrxTotalValuesXML_ += "\t\t\t},\n";
        methosAnswer_.setTrxTotalAmount(BDTotalTrxValue_);

        // Total taxes combine VAT of every recorded rate with ICUI, consumption and bag taxes, and
        // are returned beside the transaction total.
        BigDecimal BDTotalTaxesValue_ = new BigDecimal(0);

        BDTotalTaxesValue_ = BDTotalTaxesValue_.add(BDTotalVATValue_);
        BDTotalTaxesValue_ = BDTotalTaxesValue_.add(BDICUITax_);
        BDTotalTaxesValue_ = BDTotalTaxesValue_.add(BDConsumptionTax_);
        BDTotalTaxesValue_ = BDTotalTaxesValue_.add(BDTaxBags_);
        methosAnswer_.setTrxTotalTaxesAmount(BDTotalTaxesValue_);
        methosAnswer_.setTrxTotalAmount(BDTotalTrxValue_);

        System.out.println("XML a enviar->" + strTrxTotalValuesXML_);
        // The body runs TOT, then TIM (possibly empty), then DRF, MEP and ITE. It has no enclosing
        // braces and ends with the ITE array followed by a comma and a newline.
        strAnswer_ = strTrxTotalValuesXML_ + strVATTotalValuesXML_ + answer_.toString();

        methosAnswer_.setJSONMessageBody(strAnswer_);
        return methosAnswer_;
    }

    /**
     * Turns the first six characters of pDateTime into a date string: the century prefix from
     * DIANUtils, then characters 0-1, 2-3 and 4-5 joined with dashes, so a value starting 123456
     * gives the prefix followed by "12-34-56". The value needs at least ten characters after
     * trimming; otherwise, null included, the result is an empty string. The characters are taken
     * from the untrimmed value.
     */
    public String getServiceDate(String pDateTime) {
        String answer_ = "";
        if (pDateTime != null && pDateTime.trim().length() >= 10) {
            answer_ += DIANUtils.CURRENT_CENTURY;
            answer_ += pDateTime.substring(0, 2);
            answer_ += "-";
            answer_ += pDateTime.substring(2, 4);
            answer_ += "-";
            answer_ += pDateTime.substring(4, 6);
        }
        return answer_;
    }

    /**
     * Adds pTaxValue to the running VAT for the rate, or stores it on first use. The long rate is
     * boxed as a Long key, which matches the Long cast applied when the keys are read back. The
     * map is created if it is absent, so the method also works before any build, although each
     * build replaces the map.
     */
    public void addVATValue(long pVATTaxRate, BigDecimal pTaxValue) {
        if (theVATTableHash == null) {
            theVATTableHash = new HashMap();
        }
        if (theVATTableHash.get(pVATTaxRate) != null) {
            BigDecimal tmpBDVAT_ = (BigDecimal) theVATTableHash.get(pVATTaxRate);
            tmpBDVAT_ = tmpBDVAT_.add(pTaxValue);
            theVATTableHash.put(pVATTaxRate, tmpBDVAT_);
        } else {
            theVATTableHash.put(pVATTaxRate, pTaxValue);
        }
    }

    /**
     * Accumulates bases the same way. If a base already exists for the rate, passing null throws
     * NullPointerException from add; a stored null is simply replaced by the next value.
     */
    public void addVATBaseValue(long pVATTaxRate, BigDecimal pTaxBaseValue) {
        if (theVATBasesTableHash == null) {
            theVATBasesTableHash = new HashMap();
        }
        if (theVATBasesTableHash.get(pVATTaxRate) != null) {
            BigDecimal tmpBDVATBase_ = (BigDecimal) theVATBasesTableHash.get(pVATTaxRate);
            tmpBDVATBase_ = tmpBDVATBase_.add(pTaxBaseValue);
            theVATBasesTableHash.put(pVATTaxRate, tmpBDVATBase_);
        } else {
            theVATBasesTableHash.put(pVATTaxRate, pTaxBaseValue);
        }
    }

    /**
     * Returns the accumulated VAT for a rate, or a new zero when nothing was recorded. It never
     * returns null, so callers can call toString or add on the result directly.
     */
    public BigDecimal getVATValue(long pVATTaxRate) {
        BigDecimal answer_ = new BigDecimal(0);
        if (theVATTableHash != null && theVATTableHash.get(pVATTaxRate) != null) {
            answer_ = (BigDecimal) theVATTableHash.get(pVATTaxRate);
        }
        return answer_;
    }

    /**
     * Returns the accumulated base for a rate in the same way, giving zero for a rate no item
     * recorded.
     */
    public BigDecimal getVATBaseValue(long pVATTaxRate) {
        BigDecimal answer_ = new BigDecimal(0);
        if (theVATBasesTableHash != null && theVATBasesTableHash.get(pVATTaxRate) != null) {
            answer_ = (BigDecimal) theVATBasesTableHash.get(pVATTaxRate);
        }
        return answer_;
    }

}
