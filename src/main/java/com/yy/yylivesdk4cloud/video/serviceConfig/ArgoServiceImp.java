/*
 * Builds a profile of app, scene and device keys, and on construction and each later queryConfigs
 * asks ArgoConfigServer with a copy of it. Every entry of the answer's "transcoding" array is
 * stored in TranscodingConfigManager by mode. setProfileParam only updates the profile, and after
 * fini queries stop.
 */
package com.yy.yylivesdk4cloud.video.serviceConfig;

import android.content.Context;

import com.yy.yylivesdk4cloud.ThunderDeviceInfo;
import com.yy.yylivesdk4cloud.helper.ThunderLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import stub.argo.ArgoConfigServer;

/**
 * Asks the Argo config service for the configs of this app, device, scene, user and room, and
 * hands the transcoding configs of the answer to TranscodingConfigManager.
 */
public class ArgoServiceImp {
    private static final String TAG = "ycall-Java";

    private final HashMap<String, String> mProfile = new HashMap<String, String>();
    private boolean mFinished = false;

    public ArgoServiceImp(Context context, ThunderDeviceInfo info, long appId, long sceneId) {
        mProfile.put("app_id", String.valueOf(appId));
        mProfile.put("scene_id", String.valueOf(sceneId));
        mProfile.put("package_name", info.packageName);
        mProfile.put("model", info.model);
        mProfile.put("os_version", info.osVersion);
        queryConfigs();
    }

    public synchronized void setProfileParam(String key, String value) {
        mProfile.put(key, value);
    }

    public synchronized void queryConfigs() {
        if (mFinished) {
            return;
        }
        // Because of the copy, the server sees a snapshot that later setProfileParam calls cannot
        // change.
        String answer = ArgoConfigServer.query(new HashMap<String, String>(mProfile));
        // With no answer, the configs already stored are kept.
        if (answer == null) {
            return;
        }
        try {
            JSONArray transcoding = new JSONObject(answer).getJSONArray("transcoding");
            for (int i = 0; i < transcoding.length(); i++) {
                JSONObject item = transcoding.getJSONObject(i);
                // The config object is stored as JSON text: an entry {"mode":1,"config":{...}}
                // puts the config's text under mode 1, and a later entry with the same mode
                // replaces it.
                TranscodingConfigManager.instance().setTranscodingCfg(item.getInt("mode"),
                        item.getJSONObject("config").toString());
            }
        } catch (JSONException e) {
            // A malformed answer is only logged; entries read before the failure stay stored.
            ThunderLog.error(TAG, "argo answer unreadable: %s", e.getMessage());
        }
    }

    public synchronized void fini() {
        mFinished = true;
    }
}
