package io.dcloud.application;

import android.app.Application;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * Stand-in for the uni-app runtime SDK: the runtime's Application. On create it reads the native
 * plugin registration (assets/dcloud_uniplugins.json), calls each hooksClass's onCreate and keeps
 * the module classes by name, as the runtime does.
 */
public class DCloudApplication extends Application {

    private static final Map<String, String> modules = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try (InputStream in = getAssets().open("dcloud_uniplugins.json")) {
            JSONArray plugins = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins");
            for (int i = 0; i < plugins.length(); i++) {
                JSONObject plugin = plugins.getJSONObject(i);
                String hooks = plugin.optString("hooksClass");
                if (!hooks.isEmpty()) {
                    ((UniAppHookProxy) Class.forName(hooks).getDeclaredConstructor().newInstance()).onCreate(this);
                }
                JSONArray entries = plugin.optJSONArray("plugins");
                for (int j = 0; entries != null && j < entries.length(); j++) {
                    modules.put(entries.getJSONObject(j).getString("name"), entries.getJSONObject(j).getString("class"));
                }
            }
        } catch (Exception e) {
            Log.e("DCloudApplication", "native plugins not registered", e);
        }
    }

    /**
     * The module class registered under the given name, or null.
     */
    public static String getModuleClass(String name) {
        return modules.get(name);
    }
}
