/*
 * Implements MapManager and only declares a log tag and MIN_POINTS of two.
 */
package com.renvevel.aiproforremote.manager;

public class MapManagerForBaidu
implements MapManager
{
	public static final String TAG = "AiproForCloud-MapManagerForBaidu";
	public static final int MIN_POINTS = 2;
}
