package com.valretix.helper;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.PrefUtil;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Impressions per show-limit key and day, kept in the preferences under "showlimit_" + key:
 * the block id, "interstitial"/"video" + platform name, and the same with "priorit" appended.
 */
public class ShowLimitHelper {

    private static final String PREFIX = "showlimit_";

    /** Makes sure the key has a record of today, starting at 0 impressions. */
    public static synchronized void syncShowLimit(String key) {
        ShowLimit showLimit = getShowLimit(key);
        if (showLimit == null || !today().equals(showLimit.getDate())) {
            save(key, new ShowLimit(0, today()));
        }
    }

    /** The key's record, or null when it has none. */
    public static synchronized ShowLimit getShowLimit(String key) {
        String stored = PrefUtil.getString(PREFIX + key);
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        try {
            ShowLimit showLimit = new ShowLimit();
            showLimit.decode(new JSONObject(stored));
            return showLimit;
        } catch (Exception e) {
            return null;
        }
    }

    /** Counts one impression under the key. */
    public static synchronized void updateShowLimit(String key) {
        syncShowLimit(key);
        save(key, new ShowLimit(getShowLimit(key).getImpression() + 1, today()));
    }

    private static void save(String key, ShowLimit showLimit) {
        PrefUtil.putString(PREFIX + key, showLimit.encode(null).toString());
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
