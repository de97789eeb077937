package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app runtime SDK: base class of a native module. The runtime binds the page
 * instance to mWXSDKInstance and forwards the page activity's permission results.
 */
public abstract class UniModule {

    public UniSDKInstance mWXSDKInstance;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
