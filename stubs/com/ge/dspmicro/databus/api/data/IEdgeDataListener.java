// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.databus.api.data;

import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

/**
 * Receives edge data of the topics it is subscribed to.
 */
public interface IEdgeDataListener {
	void dataReceived(String topic, EdgeDataList data);
}
