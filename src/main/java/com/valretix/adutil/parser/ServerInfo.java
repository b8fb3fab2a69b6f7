package com.valretix.adutil.parser;

import org.json.JSONException;
import org.json.JSONObject;

/** The "serverInfo" part of an ad config, kept as the server sent it. */
public class ServerInfo {

    private JSONObject info = new JSONObject();

    public void decode(JSONObject json) throws JSONException {
        info = new JSONObject(json.toString());
    }

    public JSONObject encode(JSONObject json) {
        return info;
    }

    @Override
    public String toString() {
        return info.toString();
    }
}
