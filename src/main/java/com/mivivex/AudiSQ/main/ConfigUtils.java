/*
 * Fetches, caches and exposes the remote configuration. requestConfig does its work once per
 * process: it first loads the last saved JSON from the KDAPPCONFIG preferences into the static
 * config, then fetches a new copy asynchronously over HTTP. When the response arrives, it carries
 * over the local currentIndex, saves the result and asks ChangeIconUtils to re-evaluate the icon
 * for the current activity. getIconIndex and isBetweenDate read the static config and fall back to
 * 0 or false when it or its data is missing. Preferences are reached through the activity
 * KActivityManager holds, so loading and saving need one to be registered.
 */
package com.mivivex.AudiSQ.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;

import java.io.IOException;

public class ConfigUtils {

	/**
	 * This flag guards requestConfig so that only the first call does any work; nothing in this
	 * class resets it.
	 */
	static boolean launchFirst = true;

    /**
     * A single in-memory copy shared by every reader. loadConfig, the network callback and
     * saveConfig each replace it.
     */
    static ConfigBean config ;

    public static void requestConfig(){

        if (!launchFirst) {
            return;
        }
        launchFirst = false;
        // Loading the cached copy first lets the response handler carry over the stored
        // currentIndex.
        loadConfig();



        OkHttpClient client = new OkHttpClient();
        String url = "https://config.example/api/userOpinion/getApp?appType=" + ConfigBean.type ;

        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            // Network failures are ignored, and the cached config loaded earlier stays in use.
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {

                    String json = response.body().string();
                    try {
                        // Lenient parsing accepts slightly malformed JSON. An exception thrown
                        // anywhere in this block is only logged.
                        ConfigBean config = new GsonBuilder().serializeNulls().setLenient().create()
                                .fromJson(json, ConfigBean.class);

                        if (ConfigUtils.config != null) {
                            config.setCurrentIndex(ConfigUtils.config.getCurrentIndex());
                        }
                        ConfigUtils.config = config;
                        ConfigUtils.saveConfig(ConfigUtils.config);
                        Activity activity = KActivityManager.getInstance().getCurrentActivity();
                        ChangeIconUtils.changeIcon(activity);
                    } catch (Exception e) {
                        Log.e("配置解析失败", "onResponse: ", e);
                    }
                } else {
                    // Closing the body releases the connection on a failed response; on the
                    // success path, string() consumes and closes the body.
                    response.body().close();
                }
            }
        });

    }





    public static void saveConfig(ConfigBean config) {
        // commit writes synchronously, and the in-memory config is then replaced, so getConfig
        // afterwards returns the saved object.
        SharedPreferences sp = KActivityManager.getInstance().getCurrentActivity().getSharedPreferences("KDAPPCONFIG", Context.MODE_PRIVATE);
        SharedPreferences.Editor et = sp.edit();
        String json = new GsonBuilder().serializeNulls().setLenient().create().toJson(config);
        et.putString("configJson", json);
        et.commit();
        ConfigUtils.config = config;

    }

    public static int getIconIndex() {
        if (config == null) {
            return 0;
        }
        if (config.getData() == null) {
            return 0;
        }
        return config.getData().getIconIndex();
    }

    public static boolean isBetweenDate() {

        if (config == null) {
            return false;
        }

        if (config.getData() == null) {
            return false;
        }




        long now = System.currentTimeMillis();
        long begin = 0;
        long end = 0;

        if (config.getData().getIconBeginTime().length() > 0) {
            begin = Long.parseLong(config.getData().getIconBeginTime());
        }
        if (config.getData().getIconEndTime().length() > 0) {
            end = Long.parseLong(config.getData().getIconEndTime());
        }

        // Both ends of the window are exclusive. With begin 1000 and end 2000, a time of 1500 is
        // inside, but 1000 and 2000 are not.
        if (now > begin && now< end) {
            return true;
        }


        return false;
    }

    private static void loadConfig() {
        SharedPreferences sp = KActivityManager.getInstance().getCurrentActivity().getSharedPreferences("KDAPPCONFIG", Context.MODE_PRIVATE);
        String json = sp.getString("configJson", "");
        // An empty string is the default used when nothing has been saved yet. If the stored JSON
        // fails to parse, the exception is swallowed and config keeps its previous value.
        if (json.length() > 0) {
            Gson gson = new Gson();
            try {
                ConfigUtils.config = gson.fromJson(json, ConfigBean.class);
                Log.e("loadConfig", "loadConfig: ");
            } catch (Exception e) {

            }
        }

    }

    public static ConfigBean getConfig() {
      return   ConfigUtils.config;
    }
}
