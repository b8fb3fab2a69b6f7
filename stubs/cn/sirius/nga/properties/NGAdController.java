/*
 * Stand-in for the NGA (Aliyun) ad SDK's controller type. Not part of the product.
 */
package cn.sirius.nga.properties;

public interface NGAdController {
}
