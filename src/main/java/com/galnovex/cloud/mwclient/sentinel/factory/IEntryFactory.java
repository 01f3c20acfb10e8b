/*
 * Declares an interface with no members, usable only as a type marker.
 */
package com.galnovex.cloud.mwclient.sentinel.factory;

public interface IEntryFactory {

}
