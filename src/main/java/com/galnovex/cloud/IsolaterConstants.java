/*
 * Holds one shared capacity value, mapCapacity, set to 100.
 */
package com.galnovex.cloud;

public class IsolaterConstants {
    public static final int  mapCapacity  = 100;
}
