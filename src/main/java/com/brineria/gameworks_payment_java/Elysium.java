package com.brineria.gameworks_payment_java;

import android.app.Activity;

/**
 * Holds the host activity that the game gives to GameworkPaymentMgr.Initalize. ChannelStoreManager
 * hands it to the channel as its current activity.
 */
public class Elysium {
    public static Activity CurrentActivity = null;
}
