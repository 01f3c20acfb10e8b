package com.galnovex.cloud.pack;

public class App {

	

	public static void main(String[] args) {

		Berg mov = new Berg();

		// Two source jar paths in one string, separated by a semicolon.
		String path = "C:/Users/Administrator/Desktop/list/helix-plugin-public-5.1.1-SNAPSHOT-sources.jar;C:/Users/Administrator/Desktop/list/circuitbreaker-public-5.1.1-SNAPSHOT-sources.jar";

		mov.setClassPath(path);
		mov.setPrjHome("/etc/bigjar/target");
		mov.execute();
	}

}
