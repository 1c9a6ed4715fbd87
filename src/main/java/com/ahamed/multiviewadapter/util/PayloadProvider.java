/*
 * Generic interface over M that declares no methods to implement.
 */
package com.ahamed.multiviewadapter.util;

public interface PayloadProvider<M> {
}
