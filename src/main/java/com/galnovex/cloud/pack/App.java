/*
 * Configures a Berg with a class path and project home, then runs it.
 */
package com.galnovex.cloud.pack;

public class App {

	

	public static void main(String[] args) {

		Berg berg = new Berg();

		// Two source jar paths, separated by a semicolon.
		String path = "C:/Users/Administrator/Desktop/list/helix-plugin-public-5.1.1-SNAPSHOT-sources.jar;C:/Users/Administrator/Desktop/list/circuitbreaker-public-5.1.1-SNAPSHOT-sources.jar";

		berg.setClassPath(path);
		berg.setPrjHome("/etc/bigjar/target");
		berg.execute();
	}

}
