/*
 * Decides which of two activity components should be enabled, using the icon index and date window
 * that ConfigUtils reads from the cached config. If that target differs from the index recorded in
 * the config, it shows an IconDialog on the UI thread. Only when the user confirms does it flip
 * the components' enabled states through PackageManager and persist the new current index with
 * ConfigUtils.saveConfig. A cancelled dialog therefore leaves both the components and the stored
 * index unchanged, so the prompt can appear again on the next check.
 */
package com.mivivex.AudiSQ.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Gravity;

public class ChangeIconUtils {


    public static void changeIcon(Activity activity) {

        ConfigBean config = ConfigUtils.getConfig();
        if (config == null) {
            return;
        }

        if (config.getData() == null) {
            return;
        }


        // Outside the configured date window the target falls back to 0. For example, a server
        // iconIndex of 1 with the current time after iconEndTime yields 0.
        int iconIndex = ConfigUtils.getIconIndex();
        if (!ConfigUtils.isBetweenDate()) {
            iconIndex = 0;
        }


        // No dialog is shown when the stored currentIndex already matches the target, so calls
        // made after a confirmed switch do nothing.
        if (config.getCurrentIndex() == iconIndex) {
            return;
        }


        // iconIndex is reassigned above and so is not effectively final; this copy is what the
        // anonymous listener captures.
        int index = iconIndex;

        // The popup must be created and shown on the main thread, and ConfigUtils calls this
        // method from an OkHttp callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IconDialogListener listener = new IconDialogListener() {
                    @Override
                    public void onOK() {

                        PackageManager pm = activity.getApplicationContext().getPackageManager();






                        ComponentName component_default =new ComponentName(activity.getBaseContext(), "com.mivivex.AudiSQ.activity.Default");

                        ComponentName component_launch =new ComponentName(activity.getBaseContext(), "io.dcloud.PandoraEntry");

                        ComponentName component_1=new ComponentName(activity.getBaseContext(), "com.mivivex.AudiSQ.activity.Icon1");




                        // Any index other than 1 takes the default branch, so for example 2
                        // enables component_default. The PandoraEntry component is disabled in
                        // both branches.
                        if(index == 1){


                            pm.setComponentEnabledSetting(component_1, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            pm.setComponentEnabledSetting(component_default,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            pm.setComponentEnabledSetting(component_launch,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            config.setCurrentIndex(1);
                        }else{

                            pm.setComponentEnabledSetting(component_default, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                            pm.setComponentEnabledSetting(component_launch,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            pm.setComponentEnabledSetting(component_1,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                            config.setCurrentIndex(0);

                        }
                        // Saving currentIndex makes the next changeIcon call see the switch as
                        // already done.
                        ConfigUtils.saveConfig(config);

                    }


                };
                IconDialog iconDialog = new IconDialog(activity, activity,listener);
                iconDialog.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            }
        });

    }

}
