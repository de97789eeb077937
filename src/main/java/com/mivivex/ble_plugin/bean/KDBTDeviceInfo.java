/*
 * Holds three strings for a device, tuid, mchId and btSecret, in a mutable value object. The
 * constructor takes them in that order, does no validation, and lets every field be replaced later
 * through its setter.
 */
package com.mivivex.ble_plugin.bean;

public class KDBTDeviceInfo {
    private String tuid;
    private String mchId;
    private String btSecret;
    public KDBTDeviceInfo(String tuid, String mchId, String btSecret) {
        this.tuid = tuid;
        this.mchId = mchId;
        this.btSecret = btSecret;
    }

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getBtSecret() {
        return btSecret;
    }

    public void setBtSecret(String btSecret) {
        this.btSecret = btSecret;
    }
}
