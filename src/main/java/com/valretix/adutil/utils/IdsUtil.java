package com.valretix.adutil.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valretix.ValretixAdsConfig;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class IdsUtil {

    /** The app's channel: the manifest's application meta-data "VALRETIX_CHANNEL", or "" without it. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("VALRETIX_CHANNEL") != null) {
                return String.valueOf(info.metaData.get("VALRETIX_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** True unless one of the app's processes is in the foreground. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /** The file name at the end of url, e.g. "template.html.gz" for "http://host/splash/template.html.gz". */
    public static String getFileAllNameByUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    /** That name without its last extension, e.g. "template.html": the name gunzip unpacks to. */
    public static String getFileNameByUrl(String url) {
        String name = getFileAllNameByUrl(url);
        return name.substring(0, name.lastIndexOf('.'));
    }

    /** Unpacks the gzip file downloaded from url into AD_HTML_ROOT_PATH under getFileNameByUrl(url). */
    public static void gunzip(String url) {
        try {
            InputStream in = new GZIPInputStream(new FileInputStream(ValretixAdsConfig.AD_HTML_ROOT_PATH + getFileAllNameByUrl(url)));
            OutputStream out = new FileOutputStream(ValretixAdsConfig.AD_HTML_ROOT_PATH + getFileNameByUrl(url));
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                out.write(chunk, 0, n);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
