// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

import com.ge.dspmicro.machinegateway.types.PDataNode;

import java.util.List;
import java.util.UUID;

/**
 * A subscription of a machine adapter to a set of nodes.
 */
public interface ISubscription {
	UUID getId();

	String getName();

	int getUpdateInterval();

	long getUpdateIntervalMillis();

	List<PDataNode> getSubscriptionNodes();
}
