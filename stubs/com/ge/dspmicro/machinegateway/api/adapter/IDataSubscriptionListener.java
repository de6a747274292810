// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Listener of a pdata subscription.
 */
public interface IDataSubscriptionListener {
	void onDataUpdate(IMachineAdapter adapter, Map<String, String> context, List<PDataValue> values);

	void onSubscriptionDelete(IMachineAdapter adapter, UUID subscriptionId);
}
