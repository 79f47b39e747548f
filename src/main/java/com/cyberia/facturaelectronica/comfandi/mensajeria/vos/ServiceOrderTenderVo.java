/*
 * Holds one payment line of an order: a code, a number and whether it was voided.
 */
package com.cyberia.facturaelectronica.comfandi.mensajeria.vos;

public class ServiceOrderTenderVo {

  boolean voided = false;
  /**
   * The example sets this code and mdpDian to the same value, "10" and 10.
   */
  String codMDPDian = "";
  int mdpDian = 0;

  public ServiceOrderTenderVo() {
    super();
  }

  public boolean isVoided() {
    return voided;
  }

  public void setVoided(boolean voided) {
    this.voided = voided;
  }

  public String getCodMDPDian() {
    return codMDPDian;
  }

  public void setCodMDPDian(String codMDPDian) {
    this.codMDPDian = codMDPDian;
  }

  public int getMdpDian() {
    return mdpDian;
  }

  public void setMdpDian(int mdpDian) {
    this.mdpDian = mdpDian;
  }
}
