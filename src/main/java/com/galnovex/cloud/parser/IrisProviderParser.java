/*
 * Declares a public class that has no fields or methods.
 */
package com.galnovex.cloud.parser;

public class IrisProviderParser {
}
