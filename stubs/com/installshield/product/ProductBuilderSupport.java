package com.installshield.product;

import java.util.Vector;

/**
 * Stand-in for the installer host's ProductBuilderSupport: keeps the names of the services that
 * a bean asks for when the installer is built, for the host to read.
 */
public class ProductBuilderSupport {

	private Vector<String> requiredServices = new Vector<String>();

	public void putRequiredService(String name) {
		requiredServices.addElement(name);
	}

	public Vector<String> getRequiredServices() {
		return requiredServices;
	}
}
