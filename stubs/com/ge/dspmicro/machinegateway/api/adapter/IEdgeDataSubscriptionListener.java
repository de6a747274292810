// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.util.Map;
import java.util.UUID;

/**
 * Listener of an edge data subscription.
 */
public interface IEdgeDataSubscriptionListener {
	void onDataUpdate(IMachineAdapter adapter, Map<String, String> context, EdgeDataList data);

	void onSubscriptionDelete(IMachineAdapter adapter, UUID subscriptionId);
}
