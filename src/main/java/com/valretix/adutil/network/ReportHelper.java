/*
 * Turns one Builder into one JSON event and passes it to HttpHelper.post, so reports share
 * HttpHelper's single background thread and never block the caller. The four report methods differ
 * only in the adType string they add. reportToDsp instead sends a tracking URL through
 * HttpHelper.get. Each event is logged before the SERVER_URL check, so it still appears in the log
 * when nothing is sent.
 */
package com.valretix.adutil.network;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.LogUtil;
import com.valretix.properties.ClientProperties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each ad event to the report server as POST /report with a JSON body: adType
 * (interstitial, video, splash, native), eventType, blockId, dspId, dspVersion, sdkVersion,
 * userTime and appKey. Nothing is sent while ValretixAdsConfig.SERVER_URL is empty.
 */
public class ReportHelper {

    private static final String TAG = "ValretixAds_ReportHelper";
    /**
     * The sdkVersion that every new Builder starts with; setSdkVersion overrides it for one event.
     */
    private static final String SDK_VERSION = "3.7.0";
    private static ReportHelper sInstance;

    public static synchronized ReportHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportHelper();
        }
        return sInstance;
    }

    public void reportInterstitial(Builder builder) {
        report("interstitial", builder);
    }

    public void reportVideo(Builder builder) {
        report("video", builder);
    }

    public void reportSplash(Builder builder) {
        report("splash", builder);
    }

    public void reportNative(Builder builder) {
        report("native", builder);
    }

    /** Sends a DSP's tracking URL as it is. */
    public void reportToDsp(String trackingUrl) {
        // TextUtils.isEmpty is true for both null and "", so neither is queued.
        if (!TextUtils.isEmpty(trackingUrl)) {
            HttpHelper.getInstance().get(trackingUrl);
        }
    }

    private void report(String adType, Builder builder) {
        JSONObject json = new JSONObject();
        try {
            json.put("adType", adType);
            json.put("eventType", builder.eventType);
            // A null blockId is mapped to "" so the key stays in the event. For the other strings,
            // org.json's put with a null value removes the key, so setDspId(null) drops "dspId".
            json.put("blockId", builder.blockId == null ? "" : builder.blockId);
            json.put("dspId", builder.dspId);
            json.put("dspVersion", builder.dspVersion);
            json.put("sdkVersion", builder.sdkVersion);
            json.put("userTime", builder.userTime);
            json.put("appKey", ClientProperties.getAppKey());
        } catch (JSONException e) {
            // The fields put before the exception stay in json, and that partial event is still
            // logged and sent.
            e.printStackTrace();
        }
        LogUtil.d(TAG, "report " + json);
        if (TextUtils.isEmpty(ValretixAdsConfig.SERVER_URL)) {
            return;
        }
        HttpHelper.getInstance().post("/report", json.toString());
    }

    /** One event; each setter changes this builder and returns it. */
    public static class Builder {

        /**
         * All strings start as "" and userTime as 0, so an event that only sets eventType still
         * carries every key.
         */
        private String eventType = "";
        private String blockId = "";
        private String dspId = "";
        private String dspVersion = "";
        private String sdkVersion = SDK_VERSION;
        private int userTime;

        public Builder setEventType(String eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setBlockId(String blockId) {
            this.blockId = blockId;
            return this;
        }

        public Builder setDspId(String dspId) {
            this.dspId = dspId;
            return this;
        }

        public Builder setDspVersion(String dspVersion) {
            this.dspVersion = dspVersion;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setUserTime(int userTime) {
            this.userTime = userTime;
            return this;
        }
    }
}
