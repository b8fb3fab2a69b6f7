/*
 * Adapts the OnAdViewListener callbacks for one AdviewInterstitial. Each lifecycle callback
 * updates that owner's statusCode, sends a ReportHelper event tagged "Adview" with its fixed
 * version and forwards it to the InterstitialAdEventListener. The block id is read from the owner
 * through getOurBlockId at every callback, so a change made there after construction is picked up.
 * On close, this class also detaches the ad view through reflection on handles the owner holds.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;

import java.lang.reflect.InvocationTargetException;

public class AdviewListener implements OnAdViewListener {
    private static final String TAG = "ValretixAds_AdviewListener";

    private Activity mActivity;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * The owner whose statusCode this class writes and whose block id and view handles it reads;
     * every callback dereferences it, so it must not be null.
     */
    private AdviewInterstitial mAdviewInterstitial;

    public AdviewListener(Activity activity, InterstitialAdEventListener listener,
            AdviewInterstitial adviewInterstitial) {
        mActivity = activity;
        mInterstitialAdEventListener = listener;
        mAdviewInterstitial = adviewInterstitial;
    }

    /**
     * Reports event 06 and calls onAdClick; unlike the load, show and fail callbacks, it leaves
     * statusCode unchanged.
     */
    public void onAdClicked(View view) {
        LogUtil.d(TAG, "onAdClicked");
        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("06").
                setDspId("Adview").
                setDspVersion("3.4.2").
                setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mAdviewInterstitial.getOurBlockId());
        }
    }

    /**
     * Only logged; the close event and onAdClose come from onAdClosedAd.
     */
    public void onAdClosedByUser() {
        LogUtil.d(TAG, "onAdClosedByUser");
    }

    public void onAdClosedAd(View view) {
        //广告视图关闭
        LogUtil.d(TAG, "onAdClosedAd: " + view);
        // removeView is looked up on the owner's adInstlBIDView and invoked on its instance with
        // the closed view. The step is skipped when either is null, and a lookup or invocation
        // failure is only printed, so the close is still reported below.
        try {
            if (mAdviewInterstitial.adInstlBIDView != null
                    && mAdviewInterstitial.mAdInstlBIDViewInstance != null) {
                mAdviewInterstitial.adInstlBIDView.getMethod("removeView", View.class)
                        .invoke(mAdviewInterstitial.mAdInstlBIDViewInstance, view);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("07").
                setDspId("Adview").
                setDspVersion("3.4.2").
                setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mAdviewInterstitial.getOurBlockId());
        }
    }

    public void onAdDisplayed(View view) {
        // 广告显示
        LogUtil.d(TAG, "onAdDisplayed: " + view);
        // Written straight into the owner's field, so the owner's getStatusCode reflects this
        // callback at once.
        mAdviewInterstitial.statusCode = 3;
        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("05").
                setDspId("Adview").
                setDspVersion("3.4.2").
                setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener
                    .onAdShow(mAdviewInterstitial.getOurBlockId(), "Adview");
        }
    }

    public void onAdNotifyCustomCallback(ViewGroup viewGroup, int param1, int param2) {
        LogUtil.d(TAG, "onAdNotifyCustomCallback");
    }

    public void onAdRecieveFailed(View view, String message) {
        //广告请求失败
        LogUtil.d(TAG, "onAdRecieveFailed: " + view + "   " + message);
        // Unlike the other lifecycle callbacks, a failure sends no report event; only the status
        // and the listener are updated.
        mAdviewInterstitial.statusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener
                    .onAdFailed(mAdviewInterstitial.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR,
                            message); // 请求失败
        }
    }

    public void onAdRecieved(View view) {
        //广告收到
        LogUtil.d(TAG, "onAdRecieved: " + view);
        mAdviewInterstitial.statusCode = 2;
        ReportHelper.Builder builder = new ReportHelper.Builder().
                setEventType("04").
                setDspId("Adview").
                setDspVersion("3.4.2").
                setBlockId(mAdviewInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mAdviewInterstitial.getOurBlockId());
        }
    }

    public void onAdSpreadPrepareClosed() {
        //开屏广告准备关闭
        LogUtil.d(TAG, "onAdSpreadPrepareClosed");
    }
}
