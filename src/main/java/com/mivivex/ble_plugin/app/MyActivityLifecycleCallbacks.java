/*
 * Tracks how many activities are started in order to detect when the app moves between foreground
 * and background, and it shares that state through static flags in KDUniManagersUtil. On the first
 * start after the app was in the background, it asks KDManager to reconnect, but only when
 * KDUniManagersUtil.background and bleType are both set. When the started count drops to zero
 * outside a configuration change, it sets backgroundType to true.
 */
package com.mivivex.ble_plugin.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mivivex.ble_plugin.KDManager;
import com.mivivex.ble_plugin.utils.KDUniManagersUtil;

public class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * This counts activities that have started but not yet stopped. When it reaches 1 after an
     * increment, the app has returned to the foreground.
     */
    private int activityReferences = 0;   //  打开的activity
    private boolean isActivityChangingConfigurations = false;  //是否是横竖屏切换
    private OnForegroundListener mListener;  // 接口

    /**
     * 设置接口
     */
    public void setOnForegroundListener(OnForegroundListener listener) {
        this.mListener = listener;
    }

    //在屏为横竖屏切换时会调用这俩方法
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example of a rotation: the stopping activity reports isChangingConfigurations as true,
        // so the count goes from 1 to 0 without marking the app as background. The recreated
        // activity then takes the count from 0 to 1, but this branch is skipped because the flag
        // is still true.
        if (++activityReferences == 1 && !isActivityChangingConfigurations) {
            //// 计算已经打开的Activity的个数，如果个数是第一个,表示从后台切换到前台
            if (KDUniManagersUtil.background && KDUniManagersUtil.bleType) {
                KDManager.instance.reconnection();
            }
            KDUniManagersUtil.backgroundType = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // 检测配置是否更改，因为如果配置更改了，应用程序是不会退到后台的。
        // 在Activity Stopped时，如果appRefer==0，表示应该处于后台了，所以可以在这个Activity切换到后台执行相应的操作
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        // The flag is read before the decrement test and stays set until the next stop. That is
        // what lets the following onActivityStarted skip the reconnect check after a configuration
        // change.
        if (--activityReferences == 0 && !isActivityChangingConfigurations) {
            // 将app切换到后台
            KDUniManagersUtil.backgroundType = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }


    /**
     * 前后台切换监听接口
     */
    public interface OnForegroundListener {
        void onActivityStarted();

        void onActivityStopped();
    }
}
