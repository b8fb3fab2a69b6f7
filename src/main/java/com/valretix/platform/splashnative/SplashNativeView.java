/*
 * Reads an HTML template from disk, fills it with a native ad's fields, and shows it in a
 * full-size WebView added to the container. It reports presence, clicks, skip and timed dismissal
 * to a SplashAdListener. A main-looper Handler posts the dismissal after the given seconds, and a
 * skip removes that post before taking the view down.
 */
package com.valretix.platform.splashnative;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * Shows a native ad inside the downloaded HTML template, filling the container. The template's
 * {title}, {desc}, {icon}, {time}, {score} and {action} marks take the ad's values. A link to
 * valretix://click is a click on the ad, one to valretix://skip closes it early; otherwise it
 * closes after time seconds.
 */
public class SplashNativeView {
    static final String CLICK_URL = "valretix://click";
    static final String SKIP_URL = "valretix://skip";

    public void showSplash(Activity activity, final ViewGroup container, final NativeAdBean bean, String htmlPath,
                           String time, String score, String action, final SplashAdListener listener) {
        String html;
        try (Scanner scanner = new Scanner(new File(htmlPath), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            html = scanner.useDelimiter("\\A").next();
        } catch (IOException e) {
            // A missing or unreadable template ends the show here as a failure, before anything is
            // added to the container.
            listener.onAdsFailure(bean.ourBlockId, ValretixAdsError.INTERNAL_ERROR, "template unreadable: " + htmlPath);
            return;
        }
        html = html.replace("{title}", bean.title).replace("{desc}", bean.desc)
                .replace("{icon}", "file://" + bean.iconUrl).replace("{time}", time)
                .replace("{score}", score).replace("{action}", action);

        final WebView webView = new WebView(activity);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Uptime at show time; onAdSkip reports the milliseconds since then, e.g. a skip 1500 ms
        // in passes 1500.
        final long shownAt = SystemClock.uptimeMillis();
        final Runnable timeUp = new Runnable() {
            @Override
            public void run() {
                container.removeView(webView);
                listener.onAdsDismissed(bean.ourBlockId, ValretixAds.FinishState.COMPLETED);
            }
        };
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (CLICK_URL.equals(url)) {
                    listener.onAdsClick(bean.ourBlockId);
                } else if (SKIP_URL.equals(url)) {
                    handler.removeCallbacks(timeUp);
                    container.removeView(webView);
                    listener.onAdSkip(SystemClock.uptimeMillis() - shownAt);
                }
                return true;
            }
        });
        // The base URL is the template's directory with a trailing slash, so relative links in the
        // HTML resolve to files next to it.
        webView.loadDataWithBaseURL("file://" + new File(htmlPath).getParent() + "/", html, "text/html", "UTF-8", null);
        container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdsPresent(bean.ourBlockId);
        // time is both the text for {time} and the delay before dismissal, so it must parse as a
        // long; e.g. "5" posts timeUp 5000 ms later.
        handler.postDelayed(timeUp, TimeUnit.SECONDS.toMillis(Long.parseLong(time)));
    }
}
