// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.security.metatype;

import aQute.bnd.annotation.metatype.Configurable;

import java.util.Dictionary;

/**
 * Creates configuration objects from component properties.
 */
public class MetaConfigurable {
	/**
	 * Hands on to bnd's Configurable, which reads each Meta.AD id and default and splits a
	 * comma-separated string into an array.
	 * @param type configuration interface
	 * @param properties component properties
	 * @param flag passed by the caller; this stand-in does not use it
	 * @return an instance of type backed by the properties
	 */
	public static Object createConfigurable(Class<?> type, Dictionary<String, Object> properties, boolean flag) {
		return Configurable.createConfigurable(type, properties);
	}
}
