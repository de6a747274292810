// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import java.util.List;

/**
 * A subscription whose pdata updates reach its listeners.
 */
public interface IDataSubscription extends ISubscription {
	void addDataSubscriptionListener(IDataSubscriptionListener listener);

	void removeDataSubscriptionListener(IDataSubscriptionListener listener);

	List<IDataSubscriptionListener> getDataSubscriptionListeners();
}
