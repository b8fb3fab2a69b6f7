/*
 * Holds one network's app key and secret from a "thirdPartyAppInfo" entry. decode reads them from
 * JSON and encode writes them back under the same keys.
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** The app's key and secret on one ad network, named as the adapters' NAME. */
public class ThirdPartyAppInfo {

    private String thirdPartyName = "";
    private String thirdPartyAppkey = "";
    private String thirdPartyAppsecret = "";

    /**
     * Each key falls back to the current value, so a missing "thirdPartyAppsecret" leaves it "".
     */
    public void decode(JSONObject json) throws JSONException {
        thirdPartyName = json.optString("thirdPartyName", thirdPartyName);
        thirdPartyAppkey = json.optString("thirdPartyAppkey", thirdPartyAppkey);
        thirdPartyAppsecret = json.optString("thirdPartyAppsecret", thirdPartyAppsecret);
    }

    /**
     * Fills the given object, or a new one when json is null.
     */
    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("thirdPartyName", thirdPartyName);
            json.put("thirdPartyAppkey", thirdPartyAppkey);
            json.put("thirdPartyAppsecret", thirdPartyAppsecret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getThirdPartyName() {
        return thirdPartyName;
    }

    public String getThirdPartyAppkey() {
        return thirdPartyAppkey;
    }

    public String getThirdPartyAppsecret() {
        return thirdPartyAppsecret;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
