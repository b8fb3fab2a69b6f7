/*
 * Pairs an impression count with the day it belongs to, and round-trips both through JSON under
 * "impression" and "date".
 */
package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** The impressions counted under one show-limit key on one day (yyyyMMdd). */
public class ShowLimit {

    private int impression;
    private String date = "";

    public ShowLimit() {
    }

    public ShowLimit(int impression, String date) {
        this.impression = impression;
        this.date = date;
    }

    /**
     * Missing keys keep the current values, so decoding {} into new ShowLimit() leaves 0 and "".
     */
    public void decode(JSONObject json) throws JSONException {
        impression = json.optInt("impression", impression);
        date = json.optString("date", date);
    }

    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("impression", impression);
            json.put("date", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public int getImpression() {
        return impression;
    }

    public String getDate() {
        return date;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }
}
