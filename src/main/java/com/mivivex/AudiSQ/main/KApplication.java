/*
 * The application entry point records its own instance, registers lifecycle callbacks and passes
 * the application to two optional plugin classes by reflection. The callbacks keep
 * KActivityManager pointed at the latest created or resumed activity. They start the config
 * request when PandoraEntryActivity is created. They also count started minus stopped activities
 * so the app can log when it goes to the background, ignoring configuration changes.
 */
package com.mivivex.AudiSQ.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

import io.dcloud.application.DCloudApplication;

public class KApplication extends DCloudApplication {


    private static KApplication mInstance;
    private int activityReferences = 0;
    private boolean isActivityChangingConfigurations = false;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance= this;

        initLifeCycle();

        // Each plugin class is looked up by name and its static setApp(Application) method
        // invoked. If the class or method is absent, the exception is only logged and startup
        // continues.
        try {
            Class<?> cls = Class.forName("com.mivivex.ble_plugin.app.SdkMyApp");
            Method method = cls.getMethod("setApp", Application.class);
            method.invoke(null, mInstance);
        } catch (Exception e) {
            Log.e("TAG", "类不存在.");
        }



       try {
            Class<?> cls = Class.forName("com.mivivex.cw_plugin.app.SdkCwApp");
            Method method = cls.getMethod("setApp", Application.class);
            method.invoke(null, mInstance);
        } catch (Exception e) {
            Log.e("TAG", "类不存在.");
        }

    }
    public static  KApplication getInstance() {
        return mInstance;
    }

    private void initLifeCycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


                KActivityManager.getInstance().setCurrentActivity(activity);


                // Only the entry activity triggers the request, and requestConfig itself also
                // ignores any repeat call.
                if(!TextUtils.equals("io.dcloud.PandoraEntryActivity",activity.getClass().getName())){
                    return ;
                }

                // Posting to the decor view delays the request until after the current onCreate
                // returns.
                activity.getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        ConfigUtils.requestConfig();
                    }
                });

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // activityReferences counts started minus stopped activities, so a value of 1 here
                // marks the first visible activity.
                int state = ++activityReferences;
                if (state == 1){
                    if (isActivityChangingConfigurations) {
                        return;
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                KActivityManager.getInstance().setCurrentActivity(activity);

            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {


                // The flag is captured before the count is decremented. A stop caused by a
                // configuration change, such as a rotation, therefore hits the early return
                // instead of reaching the background log.
                isActivityChangingConfigurations = activity.isChangingConfigurations();
                int state = --activityReferences;

                if (state == 0){
                    if (isActivityChangingConfigurations) {
                        return;
                    }
                    Log.e("onTerminateonTerminate", "进入后台了" );


                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }
}
