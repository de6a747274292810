// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;
import java.util.UUID;

/**
 * A machine adapter of the gateway.
 */
public interface IMachineAdapter {
	UUID getId();

	MachineAdapterInfo getInfo();

	List<PDataNode> getNodes();

	MachineAdapterState getState();

	PDataValue readData(UUID nodeId) throws MachineAdapterException;

	void writeData(UUID nodeId, PDataValue value) throws MachineAdapterException;
}
