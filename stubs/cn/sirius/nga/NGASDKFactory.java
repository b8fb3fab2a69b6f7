/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga), not part of the product: only the rewarded-video members AliyunVideo calls. */
package cn.sirius.nga;

public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
