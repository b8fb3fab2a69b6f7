/*
 * Holds the "globalConfig" values. decode reads them from JSON and encode writes them back under
 * the same keys, so the two round-trip.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** The "globalConfig" part of an ad config. lifeCycle is in ms; supportNetworkType 0 means wifi only. */
public class GlobalConfig {

    private String appkey = "";
    private long lifeCycle;
    /**
     * Starts at 1, so a config that leaves out the key is not treated as wifi only.
     */
    private int supportNetworkType = 1;
    private long timeStamp;
    private String templateShowTime = "";
    private String templateUrl = "";
    private boolean showView;

    public void decode(JSONObject json) throws JSONException {
        // Each opt call falls back to the field's current value, so a missing or unusable key
        // keeps the earlier value. Decoding {} into a new object leaves lifeCycle 0 and
        // supportNetworkType 1.
        appkey = json.optString("appkey", appkey);
        lifeCycle = json.optLong("lifeCycle", lifeCycle);
        supportNetworkType = json.optInt("supportNetworkType", supportNetworkType);
        timeStamp = json.optLong("timeStamp", timeStamp);
        templateShowTime = json.optString("templateShowTime", templateShowTime);
        templateUrl = json.optString("templateUrl", templateUrl);
        showView = json.optBoolean("showView", showView);
    }

    /**
     * Writes into the given object when one is passed, so a caller can add these keys to an
     * existing JSON. Passing null makes a new object.
     */
    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("appkey", appkey);
            json.put("lifeCycle", lifeCycle);
            json.put("supportNetworkType", supportNetworkType);
            json.put("timeStamp", timeStamp);
            json.put("templateShowTime", templateShowTime);
            json.put("templateUrl", templateUrl);
            json.put("showView", showView);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public long getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(long lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public int getSupportNetworkType() {
        return supportNetworkType;
    }

    public void setSupportNetworkType(int supportNetworkType) {
        this.supportNetworkType = supportNetworkType;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTemplateShowTime() {
        return templateShowTime;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public boolean isShowView() {
        return showView;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
