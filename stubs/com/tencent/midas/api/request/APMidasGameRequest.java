// Stand-in for Tencent Midas (not served): MainActivity only declares a field of this type; recharges go
// through YSDKApi.recharge.
package com.tencent.midas.api.request;

public class APMidasGameRequest {
}
