// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.predixmachine.datamodel.datacomm;

import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;

/**
 * Edge data values delivered by the Databus.
 */
public class EdgeDataList {
	private final List<PDataValue> values;

	public EdgeDataList(List<PDataValue> values) {
		this.values = values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
