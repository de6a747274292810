// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * General information about a machine adapter.
 */
public class MachineAdapterInfo {
	private final String name;
	private final String description;
	private final String version;

	/**
	 * @param name adapter name
	 * @param componentName name of the adapter's component
	 * @param description adapter description
	 * @param version adapter bundle version
	 */
	public MachineAdapterInfo(String name, String componentName, String description, String version) {
		this.name = name;
		this.description = description;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getVersion() {
		return version;
	}
}
