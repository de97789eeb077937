/*
 * A process-wide singleton that keeps a weak reference to the most recently created or resumed
 * activity, which KApplication sets. Helpers can reach a Context through it without keeping an
 * activity alive.
 */
package com.mivivex.AudiSQ.main;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class KActivityManager {
    private WeakReference<Activity> mCurrentActivityWeakRef;

    private static KActivityManager sInstance =  new KActivityManager() ;

    private KActivityManager(){

    }


    public static KActivityManager getInstance(){
        return sInstance;
    }

    /**
     * Returns null when no activity was set or the referenced activity has been garbage-collected.
     */
    public Activity getCurrentActivity() {


        Activity currentActivity = null;
        if (mCurrentActivityWeakRef != null && mCurrentActivityWeakRef.get() != null) {
            currentActivity = mCurrentActivityWeakRef.get();
        }

        return currentActivity;
    }

    public  void setCurrentActivity(Activity activity) {
        mCurrentActivityWeakRef = new WeakReference<>(activity);
    }

}
