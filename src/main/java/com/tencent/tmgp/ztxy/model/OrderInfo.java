/*
 * Declares an empty model type with no fields or methods.
 */
package com.tencent.tmgp.ztxy.model;

public class OrderInfo {
}
