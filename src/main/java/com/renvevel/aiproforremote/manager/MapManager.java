/*
 * Empty interface with no methods; MapManagerForBaidu implements it.
 */
package com.renvevel.aiproforremote.manager;

public
interface MapManager
{
}
