/*
 * Pairs a string tag with an IBleRssiCallBack in a plain mutable holder. The constructor sets both
 * values, the setters can replace either one, and neither is checked for null, so a holder may
 * carry a null tag or a null callback.
 */
package com.mivivex.ble_plugin.bean;

import com.mivivex.ble_plugin.callback.IBleRssiCallBack;

public class GetBleRssisBean {
        private String tag;
        private IBleRssiCallBack bleRssiCallBack;
        public GetBleRssisBean(String tag, IBleRssiCallBack bleRssiCallBack) {
            this.tag = tag;
            this.bleRssiCallBack = bleRssiCallBack;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public IBleRssiCallBack getBleRssiCallBack() {
            return bleRssiCallBack;
        }

        public void setBleRssiCallBack(IBleRssiCallBack bleRssiCallBack) {
            this.bleRssiCallBack = bleRssiCallBack;
        }
    }
