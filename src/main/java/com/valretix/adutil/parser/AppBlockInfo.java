package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One of the game's ad blocks: showLimit is the impressions allowed ("0" for no limit), rate the
 * share of isReady calls let through (1 for all).
 */
public class AppBlockInfo {

    private String ourBlockId = "";
    private String showLimit = "0";
    private double rate = 1;

    public void decode(JSONObject json) throws JSONException {
        ourBlockId = json.optString("ourBlockId", ourBlockId);
        showLimit = json.optString("showLimit", showLimit);
        rate = json.optDouble("rate", rate);
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("ourBlockId", ourBlockId);
            json.put("showLimit", showLimit);
            json.put("rate", rate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getOurBlockId() {
        return ourBlockId;
    }

    public String getShowLimit() {
        return showLimit;
    }

    public double getRate() {
        return rate;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
