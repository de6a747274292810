// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataNode;

import java.util.List;
import java.util.UUID;

/**
 * A machine adapter that other bundles listen to through its subscriptions.
 */
public interface ISubscriptionMachineAdapter extends IMachineAdapter {
	List<IDataSubscription> getSubscriptions();

	List<IEdgeDataSubscription> getEdgeDataSubscriptions();

	UUID addDataSubscription(IDataSubscription subscription) throws MachineAdapterException;

	UUID addEdgeDataSubscription(IEdgeDataSubscription subscription) throws MachineAdapterException;

	void removeDataSubscription(UUID subscriptionId);

	void removeEdgeDataSubscription(UUID subscriptionId);

	IDataSubscription getDataSubscription(UUID subscriptionId);

	IEdgeDataSubscription getEdgeDataSubscription(UUID subscriptionId);

	void addDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener) throws MachineAdapterException;

	void removeDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener);

	List<PDataNode> getEdgeDataNodes();
}
