/*
 * Holds a single app-wide ConfigDTO, which other code reads with getConfigDTO after getConfigFile
 * has fetched the config JSON and Gson has mapped it. The fetch goes through APIManager without
 * the bearer header. The class also supplies the installed version name.
 */
package com.talrimex.playboynow.manager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.talrimex.playboynow.dto.ConfigDTO;
import com.talrimex.playboynow.util.Constants;

import org.json.JSONObject;

/**
 * Loads the app config from the server and keeps it for the other managers.
 */
public class ConfigManager extends APIManager {
    /**
     * Created lazily by getInstance and never reset.
     */
    private static ConfigManager instance;
    private Context context;

    /** Null until getConfigFile succeeds. */
    private ConfigDTO configDTO;

    /**
     * Same shape as APIListener; callers get the raw response, while the parsed form is kept in
     * configDTO.
     */
    public interface ConfigListener {
        void success(JSONObject jsonObject);
        void failed(VolleyError error);
    }

    public ConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the first caller's context.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }

        return instance;
    }

    /**
     * Callers that read fields straight away, as SpecialEventActivity does, depend on a fetch
     * having already succeeded.
     */
    public ConfigDTO getConfigDTO() {
        return configDTO;
    }

    /**
     * GETs Constants.CONFIG_URL. The DTO is replaced only on success, before the listener runs.
     */
    public void getConfigFile(final ConfigListener listener) {
        makeAPICall(Constants.CONFIG_URL, null, Request.Method.GET, context, false, new APIListener() {
            @Override
            public void success(JSONObject response) {
                configDTO = new Gson().fromJson(response.toString(), ConfigDTO.class);

                // The listener is optional; passing null skips both callbacks, but a successful
                // response is still stored.
                if (listener != null) {
                    listener.success(response);
                }
            }

            @Override
            public void failed(VolleyError error) {
                if (listener != null) {
                    listener.failed(error);
                }
            }
        });
    }

    /**
     * The versionName from the manifest, or "" when the package is not found.
     */
    public String getAppVersion() {
        String version = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
