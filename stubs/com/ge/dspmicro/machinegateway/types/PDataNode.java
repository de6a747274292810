// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.types;

import java.util.UUID;

/**
 * A data node of a machine adapter.
 */
public class PDataNode {
	private final String name;

	/**
	 * @param machineAdapterId id of the adapter the node belongs to
	 * @param name node name
	 */
	public PDataNode(UUID machineAdapterId, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
