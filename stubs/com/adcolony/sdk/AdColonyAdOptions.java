/* Stand-in for the AdColony SDK (com.adcolony.sdk), not part of the product: only what AdcolonyVideo calls. No dialog is ever shown, so the options change nothing. */
package com.adcolony.sdk;

public class AdColonyAdOptions {

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        return this;
    }
}
