/*
 * Stand-in for the NGA (Aliyun) ad SDK's factory. Not part of the product: hands out the one
 * NGASDK stand-in of the process.
 */
package cn.sirius.nga;

public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
