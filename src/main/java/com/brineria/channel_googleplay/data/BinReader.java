/*
 * Parses a product table from an asset into one AppIapConfig, which getConfig hands out.
 * readBinary must run first. A later call adds its products to the same config instead of
 * replacing it. A read failure is only logged and keeps whatever was parsed before it.
 */
package com.brineria.channel_googleplay.data;

import android.content.Context;

import com.brineria.gameworks_payment_java.utility.GLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the IAP config from a UTF-8 text file in the assets: a "LCKey=" line, then one
 * "productID,SKU,consumable" line per product. Lines starting with "#" are comments.
 */
public class BinReader {
    private AppIapConfig mConfig = new AppIapConfig();

    public void readBinary(Context context, String fileName) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#"))
                    continue;
                if (line.startsWith("LCKey=")) {
                    // The key is the rest of the trimmed line, so a later LCKey line overwrites an
                    // earlier one.
                    mConfig.LCKey = line.substring("LCKey=".length());
                } else {
                    String[] fields = line.split(",");
                    // Each product line needs at least three comma-separated fields, and the third
                    // counts as consumable only when it reads "true" in any letter case.
                    mConfig.Items.add(new AppIapConfig.IapItem(fields[0].trim(), fields[1].trim(), Boolean.parseBoolean(fields[2].trim())));
                }
            }
        } catch (IOException e) {
            GLog.LogError("BinReader", "can't read " + fileName + ": " + e);
        }
    }

    public AppIapConfig getConfig() {
        return mConfig;
    }
}
