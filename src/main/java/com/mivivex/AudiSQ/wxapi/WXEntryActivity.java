package com.mivivex.AudiSQ.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

/**
 * 此activity是微信回调的地方
 */
public class WXEntryActivity extends AbsWXCallbackActivity {
}
