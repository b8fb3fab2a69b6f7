/*
 * Singleton Fragment that exposes the payment API and passes each call to the payment controller,
 * fetched from ChannelStoreManager on every call. The two-argument Initalize stores the activity
 * in Elysium.CurrentActivity and then initialises the controller with the callback; the
 * one-argument overload only initialises the controller. The On…Callback and RequestPurchase entry
 * points forward to the matching Send… method, which forwards in turn to the controller. No state
 * is held beyond the singleton itself.
 */
package com.brineria.gameworks_payment_java.unity;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.IPaymentRequest;
import com.brineria.gameworks_payment_java.IStoreCallback;

/**
 * In app purchase manager class,this class implement IPaymentRequest and forwards the calls to the channel payment controller
 *
 * <br/>HOW TO USE:<br/>
 *  <p>
 *      1.Get the instance:GetInstance().<br/>
 *      2.Initialize the instance by calling Initalize() function,caller must implement IPaymentCallback<br/>
 *  </p>
 */
 @Deprecated
public class GameworkPaymentMgr extends Fragment implements IPaymentRequest, IStoreCallback {
    /**
     * Created on the first GetInstance call and never reset by this class.
     */
    private static GameworkPaymentMgr Instance = null;

    /**
     * Built with the plain constructor rather than through a fragment manager, so this code does
     * not attach it to any activity.
     */
    public static GameworkPaymentMgr GetInstance(){
        if(Instance == null)
        {
            Instance = new GameworkPaymentMgr();
            Log.d("GameworkPaymentMgr","init Instance");
        }
        return Instance;
    }

    /**
     * The activity is published before the controller is initialised with the callback.
     */
    public void Initalize(Activity activityArg,IPaymentCallback payCallback){
        Elysium.CurrentActivity = activityArg;
        ChannelStoreManager.GetInstance().GetPaymentController().Initalize(payCallback);
    }

    /**
     * This and the next two callbacks are thin aliases: each calls its Send… counterpart, which
     * calls the controller.
     */
    @Deprecated
    public void OnProcessPurchaseCallback(String transaction, String receipt, String signature) {
        SendProcessPurchase(transaction, receipt, signature);
    }

    @Deprecated
    public void OnPurchaseFailedCallback(String orderId, String reason) {
        SendPurchaseFailed(orderId, reason);
    }

    public void OnRestoreCallback(String restoreInfo){
        SendRestore(restoreInfo);
    }

    /**
     * extra1, extra2 and extra3 are passed in order as the transaction, receipt and reason
     * arguments of SendRequestPurchase.
     */
    public void RequestPurchase(String itemName, String extra1, String extra2, String extra3)
    {
        SendRequestPurchase(itemName,extra1,extra2,extra3);
    }

    @Deprecated
    @Override
    public String GetFakeDeviceCRC() {
        return ChannelStoreManager.GetInstance().GetPaymentController().GetFakeDeviceCRC();
    }

    @Deprecated
    @Override
    public void SetEnvironment() {
        ChannelStoreManager.GetInstance().GetPaymentController().SetEnvironment();
    }

    @Deprecated
    @Override
    public void Initalize(IPaymentCallback payCallback) {
        ChannelStoreManager.GetInstance().GetPaymentController().Initalize(payCallback);
    }

    @Deprecated
    @Override
    public void RestorePurchase(){
        ChannelStoreManager.GetInstance().GetPaymentController().RestorePurchase();
    }

    @Deprecated
    @Override
    public void SaveInventory(){
        ChannelStoreManager.GetInstance().GetPaymentController().SaveInventory();
    }


    @Deprecated
    @Override
    public void PurchaseItem(String itemTag, String itemId, String productId, boolean isConsumable) {
        ChannelStoreManager.GetInstance().GetPaymentController().PurchaseItem(itemTag,itemId,productId,isConsumable);
    }

    @Deprecated
    @Override
    public void SendProcessPurchase(String transaction, String receipt, String signature) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendProcessPurchase(transaction, receipt, signature);
    }
    @Deprecated
    @Override
    public void SendPurchaseFailed(String transaction, String reason) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendPurchaseFailed(transaction,reason);
    }

    @Deprecated
    @Override
    public void SendRequestPurchase(String itemName, String transaction, String receipt, String reason) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendRequestPurchase(itemName,transaction,receipt,reason);
    }

    @Deprecated
    @Override
    public void SendRestore(String restoreInfo) {
        ChannelStoreManager.GetInstance().GetPaymentController().SendRestore(restoreInfo);
    }

}
