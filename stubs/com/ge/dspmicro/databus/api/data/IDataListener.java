// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.databus.api.data;

import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;

/**
 * Receives pdata of the topics it is subscribed to.
 */
public interface IDataListener {
	void dataReceived(String topic, List<PDataValue> data);
}
