/*
 * Builds a report of which third-party ad SDKs are wired into the host app, sorted into
 * interstitial, video, splash and native categories. The single static method first gathers three
 * views of the app: top-level asset names, the class names of all declared components, and the
 * application meta-data. A run of independent probe blocks then tries to load a marker class and
 * checks those views for required assets, components, meta-data keys or resources. Each probe that
 * passes appends a "Name_version, " label to every category it supports. The method logs each
 * non-empty category and returns a multi-line summary that also carries the app key and channel.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.properties.ClientProperties;

import java.io.IOException;
import java.util.HashSet;

/**
 * Holds no instance state; all work happens in the static checkPlatform, and the four category
 * builders below are static fields that it replaces on each call.
 */
public class PlatformChecker {

    /**
     * Tag for every log line written by checkPlatform, so filtering the log on it shows the whole
     * report.
     */
    public static final String TAG = "ValretixAds_PlatformChecker";
    /**
     * Version of this SDK's own entries: it is logged as SDKVersion, written into the returned
     * summary, and appended after "Valretix_" by the four Valretix probes.
     */
    public static final String version = "3.7.0";
    /**
     * Category accumulators, each a list of labels such as "AdMob_11.0.4, Chartboost_6.5.1, " that
     * ends in ", " whenever it is non-empty. Being static, they keep the last call's labels until
     * checkPlatform runs again, and calls running at once would write into the same builders.
     */
    private static StringBuilder interstitial;
    private static StringBuilder video;
    private static StringBuilder splash;
    private static StringBuilder nativead;

    /**
     * 检测所有开屏、视频、插屏、原生平台接入情况,输出日志
     */
    public static String checkPlatform(Context context) {
        // fileList holds only entry names at the root of the assets folder, because list("")
        // returns that one directory without recursing. compList holds fully qualified class names
        // of declared components. metaData starts as an empty Bundle so later containsKey calls
        // return false instead of failing when the manifest has no meta-data.
        AssetManager assetManager = context.getAssets();
        HashSet<String> fileList = new HashSet<>();
        HashSet<String> compList = new HashSet<>();
        Bundle metaData = new Bundle();
        // Replacing the builders here clears labels from the previous call before any probe
        // appends.
        interstitial = new StringBuilder("");
        video = new StringBuilder("");
        splash = new StringBuilder("");
        nativead = new StringBuilder("");

        try {
            // If listing fails, fileList stays empty and every probe that requires an asset file
            // leaves its network out of the report.
            String fileNames[] = assetManager.list("");
            for (String fileName : fileNames) {
                fileList.add(fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        //获取Activity、Service、Receiver、Provider
        try {
            // Each component kind needs its own getPackageInfo call with a single flag, and the
            // returned array is null when the manifest declares none of that kind, hence the null
            // checks. Activities, services, receivers and providers all land in one set, so a
            // probe cannot tell which kind a name came from.
            ActivityInfo[] activityInfos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activityInfos != null) {
                for (ActivityInfo info : activityInfos) {
                    compList.add(info.name);
                }
            }
            ServiceInfo[] ServiceInfos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (ServiceInfos != null) {
                for (ServiceInfo info : ServiceInfos) {
                    compList.add(info.name);
                }
            }
            ActivityInfo[] ReceiverInfos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (ReceiverInfos != null) {
                for (ActivityInfo info : ReceiverInfos) {
                    compList.add(info.name);
                }
            }
            ProviderInfo[] ProviderInfos = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
            if (ProviderInfos != null) {
                for (ProviderInfo info : ProviderInfos) {
                    compList.add(info.name);
                }
            }
            // Meta-data is read through getApplicationInfo with GET_META_DATA; when the manifest
            // has none, metaData keeps the empty Bundle set above.
            ApplicationInfo mApplicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (mApplicationInfo.metaData != null) {
                metaData = mApplicationInfo.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException leaves whatever was collected before it, so compList or
            // metaData may be partial; the probes below still run against them.
            e.printStackTrace();
        }

        // Probe pattern used by every block below: Class.forName returns a Class or throws, never
        // null, so the != null test always passes and a missing SDK is handled by the
        // ClassNotFoundException catch with nothing appended. Because && short-circuits, manifest
        // checks only run after the class loads. Each block has its own try, so one absent SDK
        // does not stop later probes, and block order sets label order inside each category.
        try {
            if (Class.forName("com.adcolony.sdk.AdColony") != null && compList.contains("com.adcolony.sdk.AdColonyInterstitialActivity") && compList.contains("com.adcolony.sdk.AdColonyAdViewActivity")) {
                // Version numbers in labels are fixed text in this method, not read from the
                // loaded SDK, so they show what this checker expects.
                video.append("Adcolony_3.2.0, ");
            }
        } catch (ClassNotFoundException e) {
            // An absent SDK is the normal outcome for most probes; the printed trace and the
            // missing label are its only effects.
            e.printStackTrace();
        }

        try {
            //检测admob
            if (Class.forName("com.google.android.gms.ads.InterstitialAd") != null && compList.contains("com.google.android.gms.ads.AdActivity")) {
                // One probe can feed several categories; here the same label goes to both
                // interstitial and video.
                interstitial.append("AdMob_11.0.4, ");
                video.append("AdMob_11.0.4, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测adview
            if (Class.forName("com.kuaiyou.adbid.AdInstlBIDView") != null && fileList.contains("close_ad_btn.png")
                    && compList.contains("com.kyview.AdActivity")
                    && compList.contains("com.kyview.AdActivity")
                    && compList.contains("com.kuaiyou.video.vast.activity.VASTAdActivity")
                    && compList.contains("com.kyview.DownloadService")) {
                // A passing probe here adds the same label to three categories: interstitial,
                // video and splash.
                interstitial.append("Adview_3.4.2, ");
                video.append("Adview_3.4.2, ");
                splash.append("Adview_3.4.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Besides the two activities, this probe needs the applovin.sdk.key meta-data entry; only
        // its presence is tested, never its value.
        try {
            //检测Applovin
            if (Class.forName("com.applovin.sdk.AppLovinSdk") != null && compList.contains("com.applovin.adview.AppLovinInterstitialActivity")
                    && compList.contains("com.applovin.adview.AppLovinConfirmationActivity") && metaData.containsKey("applovin.sdk.key")) {
                interstitial.append("Applovin_7.3.1, ");
                video.append("Applovin_7.3.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Centrixlink
            if (Class.forName("com.centrixlink.SDK.Centrixlink") != null && fileList.contains("cl_close_video_28px.png")
                    && compList.contains("com.centrixlink.SDK.FullScreenADActivity")) {
                // Requires the cl_close_video_28px.png asset at the assets root as well as the
                // full-screen activity.
                video.append("Centrixlink_2.5.2, ");
                splash.append("Centrixlink_2.5.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测chartboost
            if (Class.forName("com.chartboost.sdk.Chartboost") != null && compList.contains("com.chartboost.sdk.CBImpressionActivity")) {
                // Append order differs from other blocks, but each category builder is separate,
                // so this only affects where the label sits within video and interstitial.
                video.append("Chartboost_6.5.1, ");
                interstitial.append("Chartboost_6.5.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Domob视频
            if (Class.forName("com.pad.android_independent_video_sdk.IndependentVideoManager") != null
                    && compList.contains("com.pad.android_independent_video_sdk.view.DvxVideoActivity")
                    && compList.contains("com.pad.android_independent_video_sdk.IndependentService")) {
                // Both the video activity and the service must be declared for this label.
                video.append("Domob_1.1.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Facebook插屏
            if (Class.forName("com.facebook.ads.Ad") != null && compList.contains("com.facebook.ads.InterstitialAdActivity")
                    && compList.contains("com.facebook.sdk.ApplicationId")) {
                interstitial.append("Facebook_4.13.2, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测广点通
            if (Class.forName("com.qq.e.ads.interstitial.InterstitialAD") != null && fileList.contains("gdt_plugin")
                    && compList.contains("com.qq.e.ads.ADActivity") && compList.contains("com.qq.e.comm.DownloadService")) {
                // Success adds two interstitial labels, one plain and one with the _YS_ marker,
                // while splash and native get the plain one and video gets only the _YS_ one.
                interstitial.append("GDT_4.13.555, ");
                interstitial.append("GDT_YS_4.13.555, ");
                splash.append("GDT_4.13.555, ");
                nativead.append("GDT_4.13.555, ");
                video.append("GDT_YS_4.13.555, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Valretix probes also need an xml resource named provider_paths; getIdentifier returns 0
        // when no such resource exists, which the > 0 test treats as missing. The
        // IdreamskyLogo.png asset, FileProvider and provider_paths checks are shared by all four
        // Valretix probes, so lacking any one of them drops Valretix from all four categories.
        try {
            //检测Mobgi插屏
            if (Class.forName("com.valretix.platform.interstitial.ValretixInterstitial") != null && fileList.contains("IdreamskyLogo.png")
                    && compList.contains("com.valretix.adx.AdxInterstitialActivity")
                    && compList.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0) {
                // Valretix entries use this class's own version constant, for example "Valretix_3.7.0,
                // ".
                interstitial.append("Valretix_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // The video probe needs more than the interstitial one: the download service, the
        // completion receiver and the video activity, in addition to the shared checks.
        try {
            //检测Mobgi视频
            if (Class.forName("com.valretix.platform.video.ValretixVideo") != null && fileList.contains("IdreamskyLogo.png")
                    && compList.contains("com.valretix.adutil.download.ApkDownloadService")
                    && compList.contains("com.valretix.adx.AdxVideoActivity")
                    && compList.contains("com.valretix.adutil.download.CompleteReceiver")
                    && compList.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0) {
                // A single successful Valretix video check appends two video entries, "Valretix_" and
                // "Valretix_YS_".
                video.append("Valretix_" + version + ", ");
                video.append("Valretix_YS_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Mobgi开屏
            if (Class.forName("com.valretix.platform.splash.ValretixSplash") != null && fileList.contains("IdreamskyLogo.png")
                    && compList.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0) {
                // The splash probe, like the native one below, checks only its marker class plus
                // the shared asset, FileProvider and provider_paths conditions.
                splash.append("Valretix_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            //检测Mobgi原生
            if (Class.forName("com.valretix.platform.nativead.ValretixNative") != null && fileList.contains("IdreamskyLogo.png")
                    && compList.contains("android.support.v4.content.FileProvider")
                    && context.getResources().getIdentifier("provider_paths", "xml", context.getApplicationInfo().packageName) > 0) {
                nativead.append("Valretix_" + version + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测inmobi
            if (Class.forName("com.inmobi.ads.InMobiInterstitial") != null && compList.contains("com.inmobi.rendering.InMobiAdActivity")
                    && compList.contains("com.inmobi.commons.core.utilities.uid.ImIdShareBroadCastReceiver")
                    && compList.contains("com.inmobi.signals.activityrecognition.ActivityRecognitionManager")) {
                // Needs three components, including a receiver; success feeds interstitial, native
                // and splash.
                interstitial.append("Inmobi_6.1.1, ");
                nativead.append("Inmobi_6.1.1, ");
                splash.append("Inmobi_6.1.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Lmjoy
            if (Class.forName("com.md.videosdkshell.VideoSdk") != null && fileList.contains("kernel.dat")
                    && compList.contains("com.md.activity.InterstitialVideoProxyActivity")
                    && compList.contains("com.md.activity.StimulateVideoProxyActivity")
                    && compList.contains("com.md.activity.ApkDetailsInfoProxyActivity")
                    && compList.contains("com.md.activity.CommonProxyActivity")
                    && compList.contains("com.md.activity.ShowImgActivityProxy")
                    && compList.contains("com.md.activity.DialogProxyActivity")
                    && compList.contains("com.md.activity.QuestionnaireProxyActivity")
                    && compList.contains("com.md.listener.FileProvider")
                    && compList.contains("com.md.service.LogicService")) {
                // This label needs the kernel.dat asset and all nine listed components; any single
                // missing name drops it.
                video.append("Lmjoy_3.0.3" + ", ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Mobvista插屏/视频
            if (Class.forName("com.mobvista.msdk.out.MVInterstitialHandler") != null
                    && compList.contains("com.mobvista.msdk.interstitial.view.MVInterstitialActivity")
                    && compList.contains("com.mobvista.msdk.out.LoadingActivity")
                    && compList.contains("com.mobvista.msdk.reward.player.MVRewardVideoActivity")
                    && context.getResources().getIdentifier("mobvista_cm_backward", "drawable", context.getApplicationInfo().packageName) > 0) {
                // Besides three activities, this probe needs a drawable named
                // mobvista_cm_backward, again tested through getIdentifier returning a positive
                // id.
                interstitial.append("Mobvista_8.7.4, ");
                video.append("Mobvista_8.7.4, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Oneway
            if (Class.forName("mobi.oneway.sdk.OnewaySdk") != null
                    && compList.contains("mobi.oneway.sdk.AdShowActivity")) {
                // Only the marker class and one activity are checked, so this is one of the
                // weakest signals in the method.
                video.append("Oneway_1.3.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Tapjoy
            if (Class.forName("com.tapjoy.Tapjoy") != null
                    && compList.contains("com.tapjoy.TJAdUnitActivity")
                    && compList.contains("com.tapjoy.mraid.view.ActionHandler")
                    && compList.contains("com.tapjoy.mraid.view.Browser")
                    && compList.contains("com.tapjoy.TJContentActivity")) {
                // All four listed components must be present for the video label.
                video.append("Tapjoy_11.11.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Uniplay
            if (Class.forName("com.uniplay.adsdk.InterstitialAd") != null && fileList.contains("uniplayad_close.png")
                    && compList.contains("com.uniplay.adsdk.AdActivity")
                    && compList.contains("com.uniplay.adsdk.InterstitialAdActivity")
                    && compList.contains("com.uniplay.adsdk.PackageReceiver")
                    && compList.contains("com.uniplay.adsdk.DownloadService")) {
                // Needs the uniplayad_close.png asset and four components; success feeds
                // interstitial, video and native.
                interstitial.append("Uniplay_5.5.6, ");
                video.append("Uniplay_5.5.6, ");
                nativead.append("Uniplay_5.5.6, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Unity
            if (Class.forName("com.unity3d.ads.UnityAds") != null && compList.contains("com.unity3d.ads.adunit.AdUnitActivity")
                    && compList.contains("com.unity3d.ads.adunit.AdUnitSoftwareActivity")) {
                // Both ad unit activities are required.
                video.append("Unity_2.1.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Vungle
            Class vunglePub= Class.forName("com.vungle.publisher.VunglePub");
            // Five classes are loaded before the if: the SDK entry class and four library classes.
            // The first missing one throws before the condition is reached, so the label needs all
            // five classes plus the three activities.
            Class binds=Class.forName("dagger.Binds");
            Class eventBus=Class.forName("de.greenrobot.event.EventBus");
            Class inject=Class.forName("javax.inject.Inject");
            Class scheduler=Class.forName("rx.Scheduler");
            if (vunglePub!= null && binds!=null &&eventBus!=null
                    &&inject!=null && scheduler!=null
                    && compList.contains("com.vungle.publisher.VideoFullScreenAdActivity")
                    && compList.contains("com.vungle.publisher.MraidFullScreenAdActivity")
                    && compList.contains("com.vungle.publisher.FlexViewAdActivity")) {
                video.append("Vungle_5.1.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Yumi插屏/视频
            Class yumiInterstitial = Class.forName("com.yumi.android.sdk.ads.publish.YumiInterstitial");
            // Loading the protobuf AbstractMessage class also gates this probe; its absence throws
            // and skips the label just like a missing SDK class.
            Class absMsg = Class.forName("com.google.protobuf.AbstractMessage");

            if (yumiInterstitial != null
                    && absMsg != null
                    && fileList.contains("yumiad_flag.png")
                    && compList.contains("com.yumi.android.sdk.ads.self.module.receiver.ADReceiver")
                    && compList.contains("com.yumi.android.sdk.ads.service.YumiAdsEventService")
                    && compList.contains("com.yumi.android.sdk.ads.self.activity.YumiFullScreenActivity")) {
                // The same probe writes different version labels to interstitial and video.
                interstitial.append("Yumi_3.0.0.8, ");
                video.append("Yumi_3.0.2.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测游蓝
            if (Class.forName("com.youlan.youlansdk.views.ad.RewardedVideo") != null
                    && compList.contains("com.youlan.youlansdk.views.base.WebViewActivity")
                    && context.getResources().getIdentifier("ylsdk_ad", "drawable", context.getApplicationInfo().packageName) > 0) {
                // Requires one activity and a drawable named ylsdk_ad looked up in the app
                // package.
                video.append("Youlan_1.0.6, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测IronSource
            if (Class.forName("com.ironsource.mediationsdk.IronSource") != null
                    && compList.contains("com.ironsource.sdk.controller.ControllerActivity")
                    && compList.contains("com.ironsource.sdk.controller.InterstitialActivity")
                    && compList.contains("com.ironsource.sdk.controller.OpenUrlActivity")) {
                // All three controller activities are required; success feeds interstitial and
                // video.
                interstitial.append("IronSource_6.7.3, ");
                video.append("IronSource_6.7.3, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Yezi视频
            if (Class.forName("com.afk.client.ads.ADSDK") != null && fileList.contains("ay_storage")
                    && compList.contains("com.afk.client.ads.AdActivity")
                    && compList.contains("com.afk.client.ads.DownloadService")) {
                // Requires the ay_storage asset at the assets root plus the activity and download
                // service.
                video.append("Yezi_3.4.6, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测oppo
            if (Class.forName("com.oppo.mobad.api.MobAdManager") != null && fileList.contains("oppo_cmn_ui_web_close_bn.png")
                    && compList.contains("com.oppo.mobad.activity.AdActivity") && compList.contains("com.oppo.mobad.service.AdService")) {
                // Needs one asset, one activity and one service; success feeds interstitial,
                // splash and native.
                interstitial.append("Oppo_2.4.9, ");
                splash.append("Oppo_2.4.9, ");
                nativead.append("Oppo_2.4.9, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Vivo插屏
            if (Class.forName("com.vivo.mobilead.manager.VivoAdManager") != null && fileList.contains("gdt_plugin") && fileList.contains("bdxadsdk.jar")
                    && compList.contains("com.qq.e.ads.ADActivity") && compList.contains("com.qq.e.comm.DownloadService")
                    && compList.contains("com.baidu.mobads.AppActivity")) {
                interstitial.append("Vivo_1.0.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Meizu插屏
            if (Class.forName("com.meizu.advertise.api.Interstitial") != null && fileList.contains("mz_ad_plugin.apk")
                    && compList.contains("com.meizu.adplatform.api.activity.WebSurfingActivity")
                    && compList.contains("com.meizu.advertise.api.AppDownloadAndInstallReceiver")
                    && compList.contains("com.meizu.dynamic.DexService")) {
                // Requires the mz_ad_plugin.apk asset plus an activity, a receiver and a service.
                interstitial.append("Meizu_2.3.1, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Jinli
            if (Class.forName("com.gionee.ad.sspsdk.normalAd.HjInsertAd") != null && fileList.contains("gionee_ad")
                    && compList.contains("com.gionee.ad.sdkbase.core.loopweb.BrowserActivity")
                    && metaData.containsKey("gionee_ad_appid")) {
                // Needs the gionee_ad asset, the browser activity and the gionee_ad_appid
                // meta-data key.
                interstitial.append("Jinli_1.7.6.e, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测aliyun
            if (Class.forName("cn.sirius.nga.NGASDK") != null && fileList.contains("adpsdk")
                    && compList.contains("cn.sirius.nga.activity.ProxyActivity")) {
                // Requires the adpsdk asset and the proxy activity; success feeds interstitial and
                // video.
                interstitial.append("Aliyun_2.0.7, ");
                video.append("Aliyun_2.0.7, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测LenovoAd
            if (Class.forName("com.lestore.ad.sdk.VideoAdvert") != null && fileList.contains("punchbox_banner_bg.png")
                    && compList.contains("com.chance.engine.ChanceAdService")
                    && compList.contains("com.chance.ads.AdActivity")
                    && compList.contains("com.chance.ads.VideoAdActivity")
                    && metaData.containsKey("lenovo.open.appid")) {
                // Requires an asset, three components and the lenovo.open.appid meta-data key.
                interstitial.append("LenovoAd_3.3, ");
                video.append("LenovoAd_3.3, ");
            }

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Xiaomi插屏/开屏
            if (Class.forName("com.xiaomi.ad.adView.InterstitialAd") != null
                    && compList.contains("com.xiaomi.ad.AdActivity")) {
                // Only the marker class and one activity are checked; the label's version part is
                // a fixed token, not SDKVersion.
                interstitial.append("Xiaomi_20170622, ");
                splash.append("Xiaomi_20170622, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Kingsoft视频
            if (Class.forName("com.ks.client.ads.ADSDK") != null && fileList.contains("ks_storage")
                    && compList.contains("com.ks.client.ads.AdActivity")
                    && compList.contains("com.ks.client.ads.DownloadService")) {
                // Requires the ks_storage asset, the activity and the download service.
                video.append("Kingsoft_3.3.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            //检测Toutiao
            if (Class.forName("com.bytedance.sdk.openadsdk.TTAdManager") != null
                    && compList.contains("com.bytedance.sdk.openadsdk.activity.TTLandingPageActivity")
                    && compList.contains("com.bytedance.sdk.openadsdk.activity.TTVideoLandingPageActivity")
                    && compList.contains("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity")
                    && compList.contains("com.bytedance.sdk.openadsdk.activity.TTDelegateActivity")
                    && compList.contains("com.bytedance.sdk.openadsdk.service.TTDownloadService")
                    && compList.contains("com.bytedance.sdk.openadsdk.service.TTDownloadHandlerService")) {
                // All six listed activities and services must be declared for interstitial and
                // video to get this label.
                interstitial.append("Toutiao_1.7.0, ");
                video.append("Toutiao_1.7.0, ");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Logged output and the returned string are formatted differently; see the notes on the
        // trimming below and on the result.
        Log.i(TAG, "MobGi创量");
        Log.i(TAG, "SDKVersion：" + version);
        // TextUtils.isEmpty accepts the StringBuilder as a CharSequence, so empty categories are
        // not logged, and the guard also keeps substring from getting an end index of -1.
        // substring(0, length - 1) drops only the final character: "Unity_2.1.0, " is 13
        // characters and logs as "Unity_2.1.0," with the comma kept.
        if (!TextUtils.isEmpty(interstitial)) {
            Log.i(TAG, "Interstitial：" + interstitial.toString().substring(0, interstitial.length() - 1));
        }
        if (!TextUtils.isEmpty(video)) {
            Log.i(TAG, "Video：" + video.toString().substring(0, video.length() - 1));
        }
        if (!TextUtils.isEmpty(splash)) {
            Log.i(TAG, "Splash：" + splash.toString().substring(0, splash.length() - 1));
        }
        if (!TextUtils.isEmpty(nativead)) {
            Log.i(TAG, "Native：" + nativead.toString().substring(0, nativead.length() - 1));
        }

        // Unlike the log, the result always contains all four category lines, an empty category
        // appearing as just its heading, and non-empty ones keep the full trailing ", ".
        String result = "";
        String interstitialStr = "Interstitial：" + interstitial + "\n";
        String videoStr = "Video：" + video + "\n";
        String splashStr = "Splash：" + splash + "\n";
        String nativeStr = "Native：" + nativead + "\n";
        // The app key and channel come from other helpers and are inserted as returned; string
        // concatenation writes "null" if either returns null.
        String appKey = "Appkey：" + ClientProperties.getAppKey() + "\n";
        String channelId = "渠道号：" + IdsUtil.getChannel(context) + "\n";
        // The result has eight newline-terminated lines in fixed order: heading, SDK version,
        // interstitial, video, splash, native, app key and channel.
        result = "MobGi创量" + "\n" +
                "SDKVersion：" + version + "\n" +
                interstitialStr +
                videoStr +
                splashStr +
                nativeStr +
                appKey +
                channelId;
        return result;
    }
}
