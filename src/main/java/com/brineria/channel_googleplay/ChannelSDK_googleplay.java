/*
 * Connects a game's payment framework to Google Play billing through the Checkout library's
 * Billing object. Initalize records the store manager, makes sure a PaymentController exists, and
 * posts the creation of Billing to the UI thread. The IAP config is read once from "gpc.bin"
 * through the controller's activity, and Billing takes its public key from that config.
 * getCurrentActivity, getIntent, isSandboxEnabled and Initalize itself read parentStoreManager, so
 * they need Initalize to have stored the manager. Most lifecycle hooks only log; onDestroy
 * disposes the controller.
 */
package com.brineria.channel_googleplay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brineria.channel_googleplay.data.AppIapConfig;
import com.brineria.channel_googleplay.data.BinReader;
import com.brineria.channel_googleplay.payment.PaymentController;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.GLog;

import org.solovyev.android.checkout.Billing;

public class ChannelSDK_googleplay extends BaseGameCenterChannel {
    public static final String DEBUG_TAG = "ChannelSDK_googleplay";
    private Activity mActivity;
    private ChannelStoreManager parentStoreManager;
    Context mApplicationContext;
    /**
     * One-way flag: it is set on the first Initalize call and never cleared, so every later call
     * returns at once.
     */
    boolean isInitalized = false;
    private Billing mBilling;

    /**
     * Filled on the first getConfig call and reused afterwards.
     */
    private AppIapConfig mConfig = null;

    private PaymentController mPaymentController;

    public ChannelSDK_googleplay() {
    }

    @Override
    public Activity getCurrentActivity() {
        // Delegates to the store manager, so parentStoreManager must already be set by Initalize.
        return parentStoreManager.getCurrentActivity();
    }

    @Override
    public void Initalize(ChannelStoreManager manager) {
        if (isInitalized)
            return;
        GLog.Log(DEBUG_TAG, "Initalize ChannelSDK_googleplay");
        isInitalized = true;
        this.parentStoreManager = manager;
        // This line needs the manager to report a non-null current activity at initialisation.
        mApplicationContext = getCurrentActivity().getApplicationContext();

        // The controller has to exist before the posted getBilling runs, because reading the
        // config and building Billing both go through its activity. One that getPaymentController
        // already created is kept, since the game may hold and have initialised it.
        if (mPaymentController == null)
            mPaymentController = new PaymentController(this);
        GLog.Log(DEBUG_TAG, "init PaymentController");
        mActivity = getCurrentActivity();
        // Billing is built on the UI thread, and mBilling stays null until this runnable runs. A
        // getBilling call made before then builds it itself through the same lazy path.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBilling = getBilling();
            }
        });
    }

    private Billing createBilling() {

        // Loads the config before Billing exists. getPublicKey below reads the mConfig field each
        // time the library asks, rather than a copy taken here.
        mConfig = getConfig();
        mBilling = new Billing(mPaymentController.getActivity().getApplicationContext(), new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return mConfig.LCKey;
            }
        });
        return mBilling;
    }


    /**
     * Lazily builds the config through mPaymentController's activity, so the controller must exist
     * first, either from Initalize or from getPaymentController.
     */
    public AppIapConfig getConfig() {
        if (mConfig == null) {
            BinReader br = new BinReader();
            br.readBinary(mPaymentController.getActivity(), "gpc.bin");
            mConfig = br.getConfig();
        }
        return mConfig;

    }


    /**
     * Creates Billing once and then returns the cached instance. createBilling stores its result
     * in mBilling, so its return value is not needed here.
     */
    public Billing getBilling() {
        if (mBilling == null) {
            createBilling();
        }
        return mBilling;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the back key as handled and every other key as not handled, and does nothing
        // else.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public void onDestroy() {
        Log.i(DEBUG_TAG, "onDestroy()");


        // Any exception from dispose is printed rather than thrown. That includes the
        // NullPointerException raised when no controller was ever created.
        try {
            mPaymentController.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        Log.i(DEBUG_TAG, "onPause()");
    }

    @Override
    public void onResume() {
        Log.i(DEBUG_TAG, "onResume()");
    }

    @Override
    public void onStop() {
        Log.i(DEBUG_TAG, "onStop()");
    }


    @Override
    public Intent getIntent() {
        // Returns null when the store manager has no current activity.
        if (parentStoreManager.getCurrentActivity() != null)
            return parentStoreManager.getCurrentActivity().getIntent();
        else
            return null;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        Log.i(DEBUG_TAG, "onStart()");
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void SetEnvironment() {

        // The controller binds its IAP fragment here, so the controller's own Initalize must
        // already have created that fragment.
        mPaymentController.SetEnvironment();
    }

    @Override
    public BasePaymentController getPaymentController() {

        // Creates the same single instance that Initalize keeps, so both paths share one
        // controller.
        if (mPaymentController == null)
            mPaymentController = new PaymentController(this);
        return mPaymentController;
    }

    /**
     * PaymentController reaches the config through this method by casting its game center to this
     * class.
     */
    public AppIapConfig getIapConfig() {
        return getConfig();
    }

    @Override
    public String getChannelName() {
        return "googleplay";
    }

    @Override
    public String getChannelVersion() {
        return "0.1";
    }

    @Override
    public ChannelStoreManager getStoreManager() {

        return parentStoreManager;

    }

    @Override
    public boolean isSandboxEnabled() {
        return parentStoreManager.isSandboxEnabled();
    }
}
