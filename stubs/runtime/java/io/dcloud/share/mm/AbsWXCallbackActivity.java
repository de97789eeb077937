package io.dcloud.share.mm;

import android.app.Activity;

/**
 * Stand-in for the uni-app runtime SDK: the share module's WeChat callback activity. The real one
 * hands the WeChat result to the share module; here it is a plain activity.
 */
public class AbsWXCallbackActivity extends Activity {
}
