/*
 * Adapts a rewarded-video SDK to the BaseVideoPlatform contract. preload checks that the SDK class
 * loads and stores the activity, block id and listener. It initialises the SDK once, then builds
 * and starts a fresh RewardedVideo on the UI thread. The inner VideoListener receives the SDK
 * callbacks and moves mStatusCode to 2 when ready, 3 when closed and 4 on failure; getStatusCode
 * exposes it and show checks it before playing. ReportHelper events go out at each step, and the
 * shared isReward flag carries a reward from finished to browserClosed.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;
import com.youlan.youlansdk.AdManager;
import com.youlan.youlansdk.listeners.AdManagerListener;
import com.youlan.youlansdk.listeners.RewardedVideoListener;
import com.youlan.youlansdk.views.ad.RewardedVideo;

/**
 * 优蓝
 */
public class YoulanVideo extends BaseVideoPlatform {
	/**
	 * 平台的唯一标识符
	 */
	public static final String NAME = "Youlan";
	/**
	 * 渠道的SDK版本号
	 */
	public static final String VERSION = "1.0.6";

	// 用于检查是否集成了此平台SDK
	public static final String CLASS_NAME = "com.youlan.youlansdk.views.ad.RewardedVideo";

	private static final String TAG = "ValretixAds_YoulanVideo";

	private RewardedVideo mRewardedVideo;
	private VideoEventListener mVideoEventListener;
	/**
	 * Status read by callers: 0 before any preload, 1 after a preload request, 2 once an ad is
	 * ready, 3 after the ad browser closes, 4 when preload gets no activity or loading fails.
	 */
	private int mStatusCode = 0;
	private Activity mActivity;
	/**
	 * Stays empty until show passes a non-empty id, so events and listener calls made before the
	 * first show carry the empty value.
	 */
	private String mOurBlockId = "";
	private String mBlockId;
	/**
	 * Set by finished, then read and cleared by browserClosed, so a reward from one play is not
	 * counted for the next.
	 */
	private boolean isReward = false;
	/**
	 * Guards the one-time SDK setup; it is read and written only inside the UI-thread runnable.
	 */
	private boolean isInit = false;

	@Override
	public int getStatusCode() {
		LogUtil.i(TAG, "YoulanVideo getStatusCode: " + mStatusCode);
		return mStatusCode;
	}

	@Override
	public void preload(final Activity activity, final String appkey, String blockId, String appSecret,
			VideoEventListener videoEventListener) {
	    
	        Class<?> channelClazz = null;
               try {
                   channelClazz = Class.forName(CLASS_NAME);
               } catch (Exception e) {
                   e.printStackTrace();
               }
               // When the SDK class cannot be loaded, preload returns at once and leaves
               // mStatusCode unchanged.
               if (channelClazz == null) {
                   return;
               }
               		    
		// Without an activity nothing can be posted to the UI thread, so status 4 is recorded and
		// no request is made.
		if (activity == null) {
			mStatusCode = 4;
			return;
		}
		this.mActivity = activity;
		// An empty blockId or a null listener keeps the value stored by an earlier preload.
		if (!TextUtils.isEmpty(blockId)) {
			this.mBlockId = blockId;
		}
		if (videoEventListener != null) {
			this.mVideoEventListener = videoEventListener;
		}

		
		LogUtil.i(TAG, "YoulanVideo preload: " + mBlockId);

		// 记录初始化状态码
		mStatusCode = 1;

		// 【打点】03
		ReportHelper.Builder builder = new ReportHelper.Builder()
				.setEventType("03").setDspId(NAME).setDspVersion(VERSION);
		ReportHelper.getInstance().reportVideo(builder);
		
			// Both runnables go to the same UI-thread queue, so SDK init is posted ahead of the ad
			// request that follows.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 初始化SDK
					if (!isInit) {
						AdManager instance = AdManager.getInstance();
						AdManager.setClientId(appkey);
						AdManager.setManagerListener(new AdManagerListener() {

							public void initSuccess() {
								LogUtil.d(TAG, "initSuccess");
							}

							public void initFailed() {
								LogUtil.d(TAG, "initFailed");
							}
						});
						instance.init(mActivity);	
						// isInit is set right after init is called, not in initSuccess, so later
						// preloads skip setup even when init reported failure.
						isInit = true;
					}			
				}
			});
		

		// 在主线程里进行视频的获取
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
					// Any earlier ad object is destroyed before a new one is made, so each preload
					// leaves one live RewardedVideo.
					if (mRewardedVideo != null) {
						mRewardedVideo.onDestroy();
						mRewardedVideo = null;
					}
					VideoListener videoListener = new VideoListener();
					mRewardedVideo = new RewardedVideo(mActivity);

					// 激励视频的宽高,固定1280*720
					mRewardedVideo.setSize(1280, 720);
					// 激励视频播放的最小时长,15秒
					mRewardedVideo.setMnd(15);
					// 激励视频播放的最大时长,30秒
					mRewardedVideo.setMxd(30);
					// 激励视频广告位ID
					mRewardedVideo.setAdSpaceId(mBlockId);
					// 设置回调监听
					mRewardedVideo.setListener(videoListener);
					// 开始请求广告接口
					mRewardedVideo.start();			
			}
		});
	}

	@Override
	public void show(Activity activity, String thirdBlockId, String ourBlockId) {
		LogUtil.i(TAG, "YoulanVideo show: " + thirdBlockId + "   " + ourBlockId);
		if (!TextUtils.isEmpty(ourBlockId)) {
			this.mOurBlockId = ourBlockId;
		}
		// 检查是否有可播放的视频广告
		if (mRewardedVideo != null && mStatusCode == 2 && mRewardedVideo.hasAd()) {
			// 【打点】14
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("14").setBlockId(this.mOurBlockId).setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder);

			// Nothing plays unless status is 2 and the SDK still holds an ad. The activity passed
			// here, not the stored one, runs the play on its UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRewardedVideo.showAdActivity();
				}
			});
		}
	}

	/**
	 * Forwards the host lifecycle to the current ad object, if any.
	 */
	public void onResume() {
		if (mRewardedVideo != null) {
			mRewardedVideo.onResume();
		}
	}

	public void onPause() {
		if (mRewardedVideo != null) {
			mRewardedVideo.onPause();
		}
	}

	public void onDestroy() {
		if (mRewardedVideo != null) {
			mRewardedVideo.onDestroy();
		}
	}

	@Override
	public String getPlatformName() {
		return NAME;
	}

	@Override
	public String[] requiredPermission() {
		return new String[] {};
	}

	/**
	 * SDK callbacks write the outer fields directly; status 2 and 3 are set only here.
	 */
	private class VideoListener implements RewardedVideoListener {
		/**
		 * Video finished, reward is granted
		 */
		public void finished() {
			LogUtil.d(TAG, "finished");
			isReward = true;
		}

		public void onPlayStarted(int mediaId, boolean start) {
			LogUtil.d(TAG, "onPlayStarted: " + mediaId + "   " + start);
			// Event 05 and onVideoStarted come only from a call with start false; a call with true
			// just logs.
			if(!start) {
				// 【打点】05
				ReportHelper.Builder builder = new ReportHelper.Builder()
						.setEventType("05").setBlockId(mOurBlockId).setDspId(NAME)
						.setDspVersion(VERSION);
				ReportHelper.getInstance().reportVideo(builder);

				if (mVideoEventListener != null) {
					mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
				}
			}

		}

		/**
		 * Ad is ready to be shown
		 */
		public void onAdReady() {
			LogUtil.d(TAG, "onAdReady");
			// Status 2 is the value show requires before it plays.
			mStatusCode = 2;
			
			// 【打点】04
			ReportHelper.Builder builder = new ReportHelper.Builder()
					.setEventType("04").setDspId(NAME)
					.setDspVersion(VERSION);
			ReportHelper.getInstance().reportVideo(builder);	
			
			if(mVideoEventListener != null){
				mVideoEventListener.onVideoReady(mOurBlockId);
			}
		}

		/**
		 * Failed to load ad
		 */
		public void failed(String error) {
			LogUtil.d(TAG, "failed: " + error);
			mStatusCode = 4;
			if(mVideoEventListener != null){
				mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, error);
			}
		}

		/**
		 * When the ad browser is closed , it will be called
		 */
		public void browserClosed() {
			LogUtil.d(TAG, "browserClosed");
			// Closing ends the play: the ad object is destroyed and dropped, so show does nothing
			// until a later preload readies a new one.
			mStatusCode = 3;
			if (mRewardedVideo != null) {
				mRewardedVideo.onDestroy();
				mRewardedVideo = null;
			}
			//【打点】07
			ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07").setBlockId(mOurBlockId)
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
			
     		// Event 08 is sent only when finished came before this close. isReward then goes to
     		// the listener and is cleared for the next play.
     		if(isReward){
     			//【打点】08
	       		ReportHelper.Builder builder1 = new ReportHelper.Builder()
                        .setEventType("08").setBlockId(mOurBlockId)
                        .setDspId(NAME)
                        .setDspVersion(VERSION);
               ReportHelper.getInstance().reportVideo(builder1);
        	}	
			if(mVideoEventListener != null){
        		mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
        	}
			isReward = false;
		}

		public void closed() {
			LogUtil.d(TAG, "closed");
		}

		/**
		 * Video is successfully played
		 */
		public void wasSuccessfulView() {
			LogUtil.d(TAG, "wasSuccessfulView");

		}
	}
}
