/*
 * Runs every network call of the SDK on one background thread and hands results back on the main
 * thread through Handler posts. getConfig builds a query URL, fetches the config, turns it into
 * typed parts with parseMediationConfig and, for splash, also saves the raw body in preferences.
 * rangeDownload streams a file into a .tmp sibling and renames it when the stream ends. post and
 * get send a request and drop the answer. Because mExecutor is single-threaded, all these tasks
 * run one at a time in the order they were queued, so a long download delays a later config
 * request or report.
 */
package com.valretix.adutil.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.net.Uri;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.PrefUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP to the ad server at ValretixAdsConfig.SERVER_URL, off the main thread:
 * GET /config/{video|interstitial|native|splash}.json?appKey=..&channel=..&platforms=..&blockIds=..
 * answers the config of one ad type; POST /report takes one event as JSON.
 */
public class HttpHelper {

    private static final String TAG = "ValretixAds_HttpHelper";
    /**
     * Indexed by adType, so 1 gives "video" and 4 gives "splash". An adType outside 0..4 throws
     * ArrayIndexOutOfBoundsException in getConfig before anything is queued.
     */
    private static final String[] AD_TYPES = {"", "video", "interstitial", "native", "splash"};
    private static HttpHelper sInstance;

    /**
     * The one worker thread shared by configs, downloads and reports: tasks never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * synchronized so that two threads calling at once cannot create two instances, each with its
     * own executor.
     */
    public static synchronized HttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new HttpHelper();
        }
        return sInstance;
    }

    /**
     * Requests the config of adType (1 video, 2 interstitial, 3 native, 4 splash). The listener hears the
     * parsed parts (see parseMediationConfig), or a failure with the HTTP code (-1 for no answer).
     */
    public void getConfig(Context context, final int adType, String appKey, String[] ourBlockIds, String channel,
                          String platforms, final AdRequestStateListener listener) {
        // A null platforms or ourBlockIds is sent as an empty value, not omitted; ids {"a","b"}
        // are joined to "a,b" before Uri.Builder encodes them.
        final String url = Uri.parse(ValretixAdsConfig.SERVER_URL + "/config/" + AD_TYPES[adType] + ".json").buildUpon()
                .appendQueryParameter("appKey", appKey)
                .appendQueryParameter("channel", channel)
                .appendQueryParameter("platforms", platforms == null ? "" : platforms)
                .appendQueryParameter("blockIds", ourBlockIds == null ? "" : TextUtils.join(",", ourBlockIds))
                .build().toString();
        // Called directly on the caller's thread before the request is queued, not posted to the
        // main thread like the later callbacks.
        if (listener != null) {
            listener.onRequestStart();
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // If the connection throws before any response, data stays null and code stays -1.
                // A non-200 answer leaves data null with the real status, so the listener hears,
                // for example, 404.
                Map<String, Object> data = null;
                int code = -1;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    code = connection.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        String body = read(connection.getInputStream());
                        // If a 200 body is not valid JSON, this throws and the catch below handles
                        // it, so the listener gets onRequestFailed with code 200.
                        data = parseMediationConfig(new JSONObject(body));
                        // ValretixSplashAd builds the next splash from this copy.
                        if (adType == 4) {
                            // Runs only after parsing has succeeded, so a body that cannot be
                            // parsed never replaces the saved splash copy.
                            PrefUtil.putString("splash_data", body);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "getConfig " + url + ": " + e);
                }
                final Map<String, Object> result = data;
                final int errorCode = code;
                // The callback runs later on the main thread, after this worker task has already
                // returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener still makes the request and still saves splash data.
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onRequestSuccess(adType, result);
                        } else {
                            listener.onRequestFailed(adType, errorCode);
                        }
                    }
                });
            }
        });
    }

    /**
     * Splits a config into "globalConfig" (GlobalConfig), "appBlockIdList" (List of AppBlockInfo),
     * "thirdPartyAppInfo" (List of ThirdPartyAppInfo), "thirdBlockList" (List of
     * ThirdPartyBlockInfo) and "serverInfo" (ServerInfo); a part the JSON lacks is left out.
     */
    public static Map<String, Object> parseMediationConfig(JSONObject json) throws JSONException {
        // Every part is optional. A body of {} gives an empty map, which getConfig still reports
        // as a success because the map is not null.
        Map<String, Object> data = new HashMap<>();
        JSONObject global = json.optJSONObject("globalConfig");
        if (global != null) {
            GlobalConfig config = new GlobalConfig();
            config.decode(global);
            data.put("globalConfig", config);
        }
        JSONArray array = json.optJSONArray("appBlockIdList");
        if (array != null) {
            List<AppBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                AppBlockInfo info = new AppBlockInfo();
                // getJSONObject throws if an element is not an object. That aborts the whole
                // parse, and getConfig then reports a failure.
                info.decode(array.getJSONObject(i));
                list.add(info);
            }
            data.put("appBlockIdList", list);
        }
        array = json.optJSONArray("thirdPartyAppInfo");
        if (array != null) {
            List<ThirdPartyAppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                info.decode(array.getJSONObject(i));
                list.add(info);
            }
            data.put("thirdPartyAppInfo", list);
        }
        array = json.optJSONArray("thirdBlockList");
        if (array != null) {
            List<ThirdPartyBlockInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                info.decode(array.getJSONObject(i));
                list.add(info);
            }
            data.put("thirdBlockList", list);
        }
        JSONObject server = json.optJSONObject("serverInfo");
        if (server != null) {
            ServerInfo info = new ServerInfo();
            info.decode(server);
            data.put("serverInfo", info);
        }
        return data;
    }

    /**
     * Downloads url to targetFilePath off the main thread. The bytes go to targetFilePath + ".tmp"
     * first; a .tmp left by an interrupted download is resumed with a Range request when the server
     * answers 206, and started over on a 200. The listener hears each step on the main thread.
     */
    public void rangeDownload(final String url, final String targetFilePath, final DownloadListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The .tmp path is derived only from the target, so a later call for the same
                // target finds the bytes left behind and continues from them.
                File part = new File(targetFilePath + ".tmp");
                try {
                    // The result of mkdirs is ignored. A directory that cannot be written shows up
                    // as an IOException when the FileOutputStream is opened.
                    part.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Asks for the bytes from the current .tmp length onward. When no .tmp exists,
                    // length is 0 and this is "bytes=0-", the whole file.
                    connection.setRequestProperty("Range", "bytes=" + part.length() + "-");
                    int code = connection.getResponseCode();
                    // Any other status, such as 416, becomes an IOException and reaches
                    // onDownloadFailed.
                    if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                        throw new IOException("HTTP " + code);
                    }
                    boolean resume = code == HttpURLConnection.HTTP_PARTIAL;
                    // On a 206, Content-Length counts only the missing bytes. For example, 1000
                    // bytes already in .tmp plus a length of 4000 gives a total of 5000. On a 200,
                    // the length covers the whole file.
                    final long total = (resume ? part.length() : 0) + connection.getContentLength();
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadStarted();
                        }
                    });
                    InputStream in = connection.getInputStream();
                    // Append mode is used only when resuming. On a 200 the stream truncates .tmp,
                    // and writing starts again from byte zero.
                    OutputStream out = new FileOutputStream(part, resume);
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        out.write(chunk, 0, n);
                        // The size comes from the file length, so it includes resumed bytes. With
                        // 1000 old bytes and one 8192-byte chunk, size is 9192, and with a total
                        // of 10000 the progress is 0.9192. Each chunk posts its own progress
                        // callback.
                        final long size = part.length();
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                // If total is not positive, progress stays 0 instead of dividing
                                // by zero or a negative number.
                                listener.onDownloadProcess(total > 0 ? (double) size / total : 0, size);
                            }
                        });
                    }
                    out.close();
                    in.close();
                    // The target path receives the bytes only after the stream has ended. A failed
                    // rename leaves .tmp in place and is reported as a failure.
                    if (!part.renameTo(new File(targetFilePath))) {
                        throw new IOException("cannot move " + part + " to " + targetFilePath);
                    }
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadCompleted();
                        }
                    });
                } catch (final IOException e) {
                    // Only IOException is caught here. The exception is final so that the posted
                    // Runnable can pass its text to the listener.
                    LogUtil.e(TAG, "rangeDownload " + url + ": " + e);
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed(e.toString());
                        }
                    });
                }
            }
        });
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Posts a JSON body to SERVER_URL + path; the answer is dropped. */
    void post(final String path, final String body) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(ValretixAdsConfig.SERVER_URL + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Reading the answer makes the request complete. For a status of 400 or above,
                    // getInputStream throws, and the error is only logged.
                    read(connection.getInputStream());
                } catch (Exception e) {
                    LogUtil.e(TAG, "post " + path + ": " + e);
                }
            }
        });
    }

    /** Sends a GET to a full URL (a DSP tracking URL); the answer is dropped. */
    void get(final String url) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A plain GET with no retry; a failure is only logged.
                    read(new URL(url).openConnection().getInputStream());
                } catch (Exception e) {
                    LogUtil.e(TAG, "get " + url + ": " + e);
                }
            }
        });
    }

    /**
     * Buffers the whole body before decoding it as UTF-8, so a multi-byte character split across
     * two 4096-byte chunks still decodes correctly.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
