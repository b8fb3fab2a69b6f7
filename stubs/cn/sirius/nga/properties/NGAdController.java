/* Stand-in for the NGA (Aliyun) SDK (cn.sirius.nga), not part of the product: only the rewarded-video members AliyunVideo calls. */
package cn.sirius.nga.properties;

public interface NGAdController {
}
