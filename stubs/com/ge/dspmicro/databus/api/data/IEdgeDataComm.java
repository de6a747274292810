// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.databus.api.data;

/**
 * The Databus service that delivers edge data published under a topic.
 */
public interface IEdgeDataComm {
	void subscribeData(String[] topics, IEdgeDataListener listener);

	void unsubscribeData(IEdgeDataListener listener);
}
