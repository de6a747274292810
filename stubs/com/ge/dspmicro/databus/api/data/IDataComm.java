// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.databus.api.data;

/**
 * The Databus service that delivers pdata published under a topic.
 */
public interface IDataComm {
	void subscribeData(String[] topics, IDataListener listener);

	void unsubscribeData(IDataListener listener);
}
