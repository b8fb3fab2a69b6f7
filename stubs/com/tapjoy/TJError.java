/* Stand-in for the Tapjoy SDK (com.tapjoy), not part of the product: only what TapjoyVideo calls. */
package com.tapjoy;

public class TJError {
    public int code;
    public String message;
}
