/*
 * Read-only contract with three string getters: the SIM's MCC, its MNC and its operator name.
 */
package com.iflytek.net;

/**
 * The SIM card's operator codes and name, as ApnManager reads them to tell the carrier.
 */
public interface SimInfo
{
  public String getMcc();

  public String getMnc();

  public String getOperatorName();
}
