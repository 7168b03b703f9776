/*
 * Reads the SIM and device identifiers once in the constructor and serves them through plain
 * getters, three of which implement SimInfo. A field stays null when the telephony service is
 * missing, when the operator code is too short, or when the identifier calls are refused. Only the
 * IMSI and IMEI reads are inside the try; the operator reads are not guarded.
 */
package com.iflytek.util.net;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.iflytek.net.SimInfo;

/**
 * The phone's IMEI and IMSI and the SIM operator's MCC, MNC and name, read from TelephonyManager
 * when created. A value that can't be read (no SIM, no permission) is null.
 */
public final class PhoneInfo implements SimInfo
{
  private String imei;
  private String imsi;
  private String mcc;
  private String mnc;
  private String operatorName;

  public PhoneInfo(Context context)
  {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // A null service returns early and leaves every value null.
    if (telephony == null)
      return;
    // MCC is the first three digits of the SIM operator code, MNC the rest.
    String simOperator = telephony.getSimOperator();
    // The code must be longer than three characters. For example, "12345" gives MCC "123" and MNC
    // "45", while "123" or an empty code sets neither.
    if ((simOperator != null) && (simOperator.length() > 3))
    {
      this.mcc = simOperator.substring(0, 3);
      this.mnc = simOperator.substring(3);
    }
    this.operatorName = telephony.getSimOperatorName();
    try
    {
      // The IMSI is read first. A SecurityException there leaves both IMSI and IMEI null, while
      // one thrown by getDeviceId keeps the IMSI already read.
      this.imsi = telephony.getSubscriberId();
      this.imei = telephony.getDeviceId();
    }
    catch (SecurityException e)
    {
      // 没有权限
    }
  }

  public final String getImei()
  {
    return this.imei;
  }

  public final String getImsi()
  {
    return this.imsi;
  }

  @Override
  public final String getMcc()
  {
    return this.mcc;
  }

  @Override
  public final String getMnc()
  {
    return this.mnc;
  }

  @Override
  public final String getOperatorName()
  {
    return this.operatorName;
  }
}
