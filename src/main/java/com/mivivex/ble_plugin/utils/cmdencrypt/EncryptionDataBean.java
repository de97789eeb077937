/*
 * Mutable holder for the two strings each SdkCmdConfig builder returns: the encrypted hex command
 * in btCmd, and the JSON text in netDict, which is encrypted or the plain literal {}.
 */
package com.mivivex.ble_plugin.utils.cmdencrypt;

public class EncryptionDataBean {
    private String btCmd;
    private String netDict;

    public String getBtCmd() {
        return btCmd;
    }

    public void setBtCmd(String btCmd) {
        this.btCmd = btCmd;
    }

    public String getNetDict() {
        return netDict;
    }

    public void setNetDict(String netDict) {
        this.netDict = netDict;
    }
}
