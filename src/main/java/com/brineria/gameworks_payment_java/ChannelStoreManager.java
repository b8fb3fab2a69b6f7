package com.brineria.gameworks_payment_java;

import android.app.Activity;

import com.brineria.channel_googleplay.ChannelSDK_googleplay;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * Process-wide singleton that gives access to the active channel's payment controller. The
 * channel is created and initialised on the first request, so Elysium.CurrentActivity must be set
 * by then.
 */
public class ChannelStoreManager {
    private static ChannelStoreManager Instance = null;

    private BaseGameCenterChannel mChannel;

    public static ChannelStoreManager GetInstance() {
        if (Instance == null)
            Instance = new ChannelStoreManager();
        return Instance;
    }

    public BasePaymentController GetPaymentController() {
        if (mChannel == null) {
            mChannel = new ChannelSDK_googleplay();
            mChannel.Initalize(this);
        }
        return mChannel.getPaymentController();
    }

    public Activity getCurrentActivity() {
        return Elysium.CurrentActivity;
    }

    /** Google Play has no sandbox switch on the client; test purchases depend on the account. */
    public boolean isSandboxEnabled() {
        return false;
    }
}
