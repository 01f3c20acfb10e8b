package com.galnovex.cloud.middleware.model;

/**
 * @Classname HelixLogContextHolder
 *
 */
public class HelixLogContextHolder {

}
