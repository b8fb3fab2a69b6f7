/*
 * Native ad beans are fetched by block id, and the exposure, click and close events for a bean,
 * plus incoming messages, are routed the same way. One delegate therefore handles a bean from
 * fetch to close only while the map entry stays the same between these calls. A registered object
 * that is not a ValretixNativeAd makes each cast throw a ClassCastException.
 */
package com.valretix;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.properties.ClientProperties;

import java.util.List;

/**
 * Forwards each call to the ValretixNativeAd registered in ClientProperties.sdkMap under "native"
 * when one is present. The inherited behaviour runs only without that entry, and the lookup runs
 * on each call.
 */
public class ValretixNativeAd2 extends ValretixNativeAd {

    /**
     * The activity and list go only to the superclass, so they affect results just when no
     * "native" entry exists.
     */
    public ValretixNativeAd2(Activity activity, List<String> list) {
        super(activity, list);
    }

    /** {@inheritDoc} */
    @Override
    public NativeAdBeanPro getNativeAdBeanPro(String ourBlockId) {
        if(ClientProperties.sdkMap.containsKey("native")){
            return ((ValretixNativeAd) ClientProperties.sdkMap.get("native")).getNativeAdBeanPro(ourBlockId);
        }
        return super.getNativeAdBeanPro(ourBlockId);
    }

    /** {@inheritDoc} */
    @Override
    public void onAdExposure(View view, NativeAdBeanPro nativeAdBeanPro) {
        // With a delegate present the superclass is not told of the event as well; only the
        // delegate sees it.
        if(ClientProperties.sdkMap.containsKey("native")){
            ((ValretixNativeAd) ClientProperties.sdkMap.get("native")).onAdExposure(view,nativeAdBeanPro);
        }else{
            super.onAdExposure(view,nativeAdBeanPro);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAdClick(View view, NativeAdBeanPro nativeAdBeanPro) {
        if(ClientProperties.sdkMap.containsKey("native")){
            ((ValretixNativeAd) ClientProperties.sdkMap.get("native")).onAdClick(view,nativeAdBeanPro);
        }else{
            super.onAdClick(view,nativeAdBeanPro);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAdClose(View view, NativeAdBeanPro nativeAdBeanPro) {
        if(ClientProperties.sdkMap.containsKey("native")){
            ((ValretixNativeAd) ClientProperties.sdkMap.get("native")).onAdClose(view,nativeAdBeanPro);
        }else{
            super.onAdClose(view,nativeAdBeanPro);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onMessageReceived(String message) {
        if(ClientProperties.sdkMap.containsKey("native")){
            ((ValretixNativeAd) ClientProperties.sdkMap.get("native")).onMessageReceived(message);
        }else{
            super.onMessageReceived(message);
        }
    }
}
