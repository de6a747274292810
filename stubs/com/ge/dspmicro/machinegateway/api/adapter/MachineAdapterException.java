// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * Failure of a machine adapter operation; unchecked.
 */
public class MachineAdapterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public MachineAdapterException(String message) {
		super(message);
	}
}
