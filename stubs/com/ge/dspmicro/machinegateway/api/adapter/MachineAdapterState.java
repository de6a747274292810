// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * State of a machine adapter.
 */
public enum MachineAdapterState {
	Started
}
