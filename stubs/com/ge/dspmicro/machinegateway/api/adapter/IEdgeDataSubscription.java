// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import java.util.List;

/**
 * A subscription whose edge data updates reach its listeners.
 */
public interface IEdgeDataSubscription extends ISubscription {
	void addDataSubscriptionListener(IEdgeDataSubscriptionListener listener);

	void removeDataSubscriptionListener(IEdgeDataSubscriptionListener listener);

	List<IEdgeDataSubscriptionListener> getDataSubscriptionListeners();
}
