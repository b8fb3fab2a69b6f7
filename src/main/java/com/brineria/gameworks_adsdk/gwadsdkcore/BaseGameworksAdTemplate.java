package com.brineria.gameworks_adsdk.gwadsdkcore;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every ad template plugin. It holds the per-plugin settings that the game hands in by
 * plugin name: "appid", "inst_scene_id", "video_scene_id", "inst_priority" and "video_priority".
 */
public abstract class BaseGameworksAdTemplate {
    private final Map<String, Map<String, String>> pluginConfigs = new HashMap<>();

    /** The game hands in the settings of one plugin, replacing any given before. */
    public void setPluginConfig(String pluginName, Map<String, String> config) {
        pluginConfigs.put(pluginName, config);
    }

    /** A setting the game has not given reads as null. */
    private String getConfig(String pluginName, String key) {
        Map<String, String> config = pluginConfigs.get(pluginName);
        return config == null ? null : config.get(key);
    }

    protected String getAppid(String pluginName) {
        return getConfig(pluginName, "appid");
    }

    protected String getInstSceneID(String pluginName) {
        return getConfig(pluginName, "inst_scene_id");
    }

    protected String getVideoSceneID(String pluginName) {
        return getConfig(pluginName, "video_scene_id");
    }

    /** A priority the game has not given reads as the default. */
    protected int getInstAdPriority(String pluginName, int defaultPriority) {
        return getPriority(pluginName, "inst_priority", defaultPriority);
    }

    protected int getVideoAdPriority(String pluginName, int defaultPriority) {
        return getPriority(pluginName, "video_priority", defaultPriority);
    }

    private int getPriority(String pluginName, String key, int defaultPriority) {
        String value = getConfig(pluginName, key);
        return value == null ? defaultPriority : Integer.parseInt(value);
    }
}
