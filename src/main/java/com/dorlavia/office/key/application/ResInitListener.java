/*
 * Holds only a log tag; it declares no listener behaviour.
 */
package com.dorlavia.office.key.application;

/**
 * 初始化监听。
 *
 */
public class ResInitListener  {

	private static final String TAG = "ResInitListener";

}
