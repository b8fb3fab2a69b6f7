/*
 * Drives the Yumi interstitial SDK entirely through reflection, so no Yumi type is referenced at
 * compile time. preload returns unless the Yumi class can be loaded, then on the UI thread builds
 * one Yumi interstitial for the app key, attaches a YumiListener and requests an ad; once that
 * instance exists, later preloads do nothing. show and onDestory call the SDK's showInterstitial
 * and onDestory on the same instance. YumiListener is given the context, activity, event listener
 * and this adapter.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BasePlatform{
    private static final String TAG = "ValretixAds_YumiInterstitial";

    /**
     * Checked at the start of preload and loaded again inside the UI runnable to get the class
     * used for every reflective call.
     */
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiInterstitial";
    public static final String NAME = "Yumi";
    public static final String VERSION = "3.0.0.8";

    /**
     * Set to 1 after the listener is attached and 4 when any reflective step in preload throws; it
     * is public, so code outside this file can change it.
     */
    public int statusCode = 0;
    /**
     * Public, returned by getOurBlockId, and replaced by preload and show only with non-empty ids.
     */
    public String mOurBlockId = "";
    private Context mContext = null;

    // Yumi 插屏广告类（反射获取）及其实例
    private Class<?> yumiInterstitial = null;
    /**
     * Assigned as soon as construction succeeds, so if a later step throws, subsequent preloads
     * still find it and return without retrying.
     */
    private Object yumiInterstitialInstance;
    // Yumi 插屏事件监听接口
    private Class<?> iYumiInterstititalListener = null;
    /**
     * Created once and reused, so it keeps the activity and event listener from the first preload
     * that reached it.
     */
    private YumiListener mYumiListener = null;

    @Override
    public void preload(final Activity activity, final String appKey, String unUseBlockId, String unUseParam, String ourBlockId, final InterstitialAdEventListener listener) {
        Class clazz;
        try {
            clazz = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (clazz == null) {
            return;
        }
        LogUtil.i(TAG,"Yumi prelaod: "+ appKey + " " + ourBlockId);
        if(!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {//反射封装jar,方法不存在时不至于Crash
                    //1、自动模式
                    if(yumiInterstitialInstance != null){
                        LogUtil.w(TAG,"auto mode just load once");
                        return;
                    }
                    //report
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    //2、加载插屏广告
                    yumiInterstitial = Class.forName(CLASS_NAME);
                    // The constructor must take exactly (Activity, String, boolean); any other
                    // signature throws NoSuchMethodException, caught below as status 4.
                    Constructor interstitialConstructor = yumiInterstitial.getConstructor(new Class[]{Activity.class, String.class, boolean.class});
                    yumiInterstitialInstance = interstitialConstructor.newInstance(new Object[]{activity, appKey, Boolean.valueOf(true)});

                    //设置事件监听
                    iYumiInterstititalListener = Class.forName("com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener");
                    if(mYumiListener == null) {
                        mYumiListener = new YumiListener(mContext,activity,listener,YumiInterstitial.this);
                    }
                    // getDeclaredMethod finds only methods declared in that class itself, not
                    // inherited ones.
                    Method setInterstitialEventListener = yumiInterstitial.getDeclaredMethod("setInterstitialEventListener", new Class[]{iYumiInterstititalListener});
                    setInterstitialEventListener.invoke(yumiInterstitialInstance,new Object[]{mYumiListener});

                    // Set before the request, so if requestYumiInterstitial throws, the catch
                    // overwrites it with 4.
                    statusCode = 1;
                    //请求广告
                    Method requestYumiInterstitial = yumiInterstitial.getDeclaredMethod("requestYumiInterstitial", new Class[0]);
                    requestYumiInterstitial.invoke(yumiInterstitialInstance);

                } catch (Exception e) {
                    statusCode = 4;
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String unUseBlockId, String ourBlockId) {
        LogUtil.i(TAG, "Yumi show: "+ ourBlockId + " " + yumiInterstitialInstance);
        if(!TextUtils.isEmpty(ourBlockId)){
            mOurBlockId = ourBlockId;
        }
        try {
            // Runs on the calling thread, not via runOnUiThread; a finishing activity only logs an
            // error and nothing is shown.
            if(!activity.isFinishing()) {
                if(yumiInterstitialInstance != null){
                    //report
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder); //上报已经调用前端展现接口，具体成否，看statusCode
                    Method showInterstitial = yumiInterstitial.getDeclaredMethod("showInterstitial", new Class[]{boolean.class});
                    // Only the three reflective exceptions are caught; any other runtime exception
                    // from show propagates to the caller.
                    showInterstitial.invoke(yumiInterstitialInstance,new Object[]{false});
                }
            }else {
                LogUtil.e(TAG, "ERROR：activity has been destory!!!");
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        LogUtil.i(TAG, "Yumi getStatusCode: " + statusCode);
        return statusCode;
    }

    public void onDestory() {
        // The instance is not cleared afterwards, so a later preload still returns early without
        // building a new one.
        if (yumiInterstitialInstance != null && yumiInterstitial != null) {
            try {
                Method onDestory = yumiInterstitial.getDeclaredMethod("onDestory");
                onDestory.invoke(yumiInterstitialInstance);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the last non-empty id given to preload or show, or an empty string if none was.
     */
    public String getOurBlockId() {
        return mOurBlockId;
    }
}
