/*
 * Decodes one "thirdBlockList" entry into a block id plus two lists of nested configs, and encodes
 * it back. Every decode call replaces both lists, so decoding twice does not accumulate entries.
 * The getters return the live lists, and encode writes whatever they hold.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad network blocks behind one of the game's blocks: priority configs (the ready one with the
 * lowest index is shown first) and normal configs (one ready config picked by weight).
 */
public class ThirdPartyBlockInfo {

    private String blockId = "";
    private List<PrioritBlockConfig> prioritConfig = new ArrayList<>();
    private List<BlockConfig> configs = new ArrayList<>();

    public void decode(JSONObject json) throws JSONException {
        blockId = json.optString("blockId", blockId);
        // The null check in the loop condition turns a missing or non-array "prioritConfig" into
        // an empty list instead of an exception.
        prioritConfig = new ArrayList<>();
        JSONArray priorit = json.optJSONArray("prioritConfig");
        for (int i = 0; priorit != null && i < priorit.length(); i++) {
            PrioritBlockConfig config = new PrioritBlockConfig();
            // An element that is not an object throws here and abandons decode. prioritConfig is
            // then left partly filled, and configs still holds the list from before this call.
            config.decode(priorit.getJSONObject(i));
            prioritConfig.add(config);
        }
        configs = new ArrayList<>();
        JSONArray normal = json.optJSONArray("configs");
        for (int i = 0; normal != null && i < normal.length(); i++) {
            BlockConfig config = new BlockConfig();
            config.decode(normal.getJSONObject(i));
            configs.add(config);
        }
    }

    /**
     * Both arrays are always written, even when empty, and in list order, so encode followed by
     * decode gives back the same lists.
     */
    public JSONObject encode(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        try {
            json.put("blockId", blockId);
            JSONArray priorit = new JSONArray();
            for (PrioritBlockConfig config : prioritConfig) {
                priorit.put(config.encode(null));
            }
            json.put("prioritConfig", priorit);
            JSONArray normal = new JSONArray();
            for (BlockConfig config : configs) {
                normal.put(config.encode(null));
            }
            json.put("configs", normal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getBlockId() {
        return blockId;
    }

    /**
     * The list is not copied, so changes a caller makes to it show up in later encode output.
     */
    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    public List<BlockConfig> getConfigs() {
        return configs;
    }

    @Override
    public String toString() {
        return encode(null).toString();
    }

    /** A normal config: showNumber 0 means no limit; rate is the weight of the random pick. */
    public static class BlockConfig {

        private String thirdPartyName = "";
        private String thirdBlockId = "";
        private int showNumber;
        /**
         * A config without "rate" counts with a weight of 1.
         */
        private double rate = 1;

        public void decode(JSONObject json) throws JSONException {
            thirdPartyName = json.optString("thirdPartyName", thirdPartyName);
            thirdBlockId = json.optString("thirdBlockId", thirdBlockId);
            showNumber = json.optInt("showNumber", showNumber);
            rate = json.optDouble("rate", rate);
        }

        public JSONObject encode(JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            try {
                json.put("thirdPartyName", thirdPartyName);
                json.put("thirdBlockId", thirdBlockId);
                json.put("showNumber", showNumber);
                json.put("rate", rate);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public double getRate() {
            return rate;
        }
    }

    /** A priority config: showNumber 0 means no limit; the lowest index wins. */
    public static class PrioritBlockConfig {

        private String thirdPartyName = "";
        /**
         * The key is "thirdPartyBlockId" here but "thirdBlockId" in BlockConfig. JSON that uses
         * the other key leaves the id "".
         */
        private String thirdPartyBlockId = "";
        private int showNumber;
        private int index;

        public void decode(JSONObject json) throws JSONException {
            thirdPartyName = json.optString("thirdPartyName", thirdPartyName);
            thirdPartyBlockId = json.optString("thirdPartyBlockId", thirdPartyBlockId);
            showNumber = json.optInt("showNumber", showNumber);
            // A priority config without "index" decodes with an index of 0.
            index = json.optInt("index", index);
        }

        public JSONObject encode(JSONObject json) {
            if (json == null) {
                json = new JSONObject();
            }
            try {
                json.put("thirdPartyName", thirdPartyName);
                json.put("thirdPartyBlockId", thirdPartyBlockId);
                json.put("showNumber", showNumber);
                json.put("index", index);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public int getIndex() {
            return index;
        }
    }
}
