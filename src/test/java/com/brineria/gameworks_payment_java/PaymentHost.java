package com.brineria.gameworks_payment_java;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BillingService;

/**
 * Plays the game's host for the payment tests and the example: it registers the billing stand-in
 * for Checkout's bind intent, builds the activity, runs the looper and records every
 * IPaymentCallback call as "Name: message".
 */
public class PaymentHost implements IPaymentCallback {
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public boolean print = false;

    /** A fresh store manager (the singleton outlives a Robolectric test) and an activity bound to the given billing service. */
    public static Activity start(IInAppBillingService.Stub billing) throws Exception {
        Field instance = ChannelStoreManager.class.getDeclaredField("Instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BillingService.BIND_ACTION).setPackage(BillingService.VENDING_PACKAGE),
                new ComponentName(BillingService.VENDING_PACKAGE, "InAppBillingService"), billing);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until done holds (at most 5 s), letting Checkout's background thread work in between. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
        }
    }

    /** Runs until the latest call starts with prefix, and returns it (null if none came). */
    public String await(String prefix) throws InterruptedException {
        runUntil(() -> last() != null && last().startsWith(prefix));
        return last() != null && last().startsWith(prefix) ? last() : null;
    }

    private String last() {
        synchronized (calls) {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }

    private void record(String call) {
        calls.add(call);
        if (print)
            System.out.println(call);
    }

    @Override
    public void OnProcessPurchaseCallback(String msg) {
        record("OnProcessPurchaseCallback: " + msg);
    }

    @Override
    public void OnPurchaseFailedCallback(String msg) {
        record("OnPurchaseFailedCallback: " + msg);
    }

    @Override
    public void OnRestoreCallback(String msg) {
        record("OnRestoreCallback: " + msg);
    }

    @Override
    public void OnRequestPurchaseCallback(String msg) {
        record("OnRequestPurchaseCallback: " + msg);
    }

    @Override
    public void OnPriceGetCallback(String msg) {
        record("OnPriceGetCallback: " + msg);
    }
}
