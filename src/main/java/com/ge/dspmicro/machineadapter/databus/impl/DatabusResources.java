package com.ge.dspmicro.machineadapter.databus.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Messages of the Databus machine adapter, read from messages.properties in this package.
 */
public class DatabusResources {
	private static final DatabusResources _instance = new DatabusResources();
	
	private ResourceBundle bundle = ResourceBundle.getBundle(DatabusResources.class.getPackage().getName() + ".messages");
	
	/**
	 * Get the shared instance
	 * @return the resources instance
	 */
	public static DatabusResources getInstance() {
		return _instance;
	}
	
	/**
	 * Get a message formatted with its arguments
	 * @param key message key
	 * @param args message arguments
	 * @return formatted message
	 */
	public String getString(String key, Object... args) {
		return MessageFormat.format(bundle.getString(key), args);
	}
}
