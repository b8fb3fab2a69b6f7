/*
 * Declares, with no behaviour of its own, what a store channel supplies: activity and application
 * lifecycle hooks, key handling, environment setup, and access to its payment controller, name,
 * version and store manager.
 */
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

/**
 * One store channel. ChannelStoreManager initialises it once, and it owns the channel's payment
 * controller and receives the host's lifecycle calls.
 */
public abstract class BaseGameCenterChannel {

    public abstract Activity getCurrentActivity();

    /**
     * ChannelStoreManager calls this with itself right after it constructs the channel and before
     * it asks for the payment controller.
     */
    public abstract void Initalize(ChannelStoreManager manager);

    public abstract boolean onKeyDown(int keyCode, KeyEvent event);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract Intent getIntent();

    public abstract void onCreate(Activity activity, Bundle savedInstanceState);

    public abstract void onStart();

    public abstract void onNewIntent(Intent intent);

    public abstract void onApplicationCreate(Application application);

    public abstract void SetEnvironment();

    /**
     * ChannelStoreManager calls this on every GetPaymentController request, so whatever it returns
     * is what the game gets each time.
     */
    public abstract BasePaymentController getPaymentController();

    public abstract String getChannelName();

    public abstract String getChannelVersion();

    public abstract ChannelStoreManager getStoreManager();

    public abstract boolean isSandboxEnabled();
}
