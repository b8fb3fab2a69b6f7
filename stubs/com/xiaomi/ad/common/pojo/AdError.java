/*
 * Stand-in for the Xiaomi ad SDK's error kinds. Not part of the product: the stand-in SDK raises
 * none.
 */
package com.xiaomi.ad.common.pojo;

public enum AdError {
}
