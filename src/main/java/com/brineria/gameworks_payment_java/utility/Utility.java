package com.brineria.gameworks_payment_java.utility;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.CRC32;

public class Utility {

    /**
     * A CRC32 of the device's build fields, in hex. It names the device model and build without
     * reading any identifier that needs a permission.
     */
    public static String GetFakeDeviceCRC() {
        CRC32 crc = new CRC32();
        crc.update((Build.BRAND + Build.DEVICE + Build.MODEL + Build.FINGERPRINT).getBytes());
        return Long.toHexString(crc.getValue());
    }

    /**
     * Serialises a map to a JSON object. String values stay strings; any other value becomes an
     * object of its public fields. "{}" is returned when the map cannot be written.
     */
    public static String JsonSerialize(Map<String, ?> map, boolean prettyPrint) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                Object value = entry.getValue();
                if (!(value instanceof String)) {
                    JSONObject fields = new JSONObject();
                    for (Field field : value.getClass().getFields())
                        fields.put(field.getName(), field.get(value));
                    value = fields;
                }
                json.put(entry.getKey(), value);
            }
            return prettyPrint ? json.toString(2) : json.toString();
        } catch (JSONException | IllegalAccessException e) {
            GLog.LogError("JsonSerialize failed: " + e);
            return "{}";
        }
    }
}
