// Stand-in for the gateway container's Databus, which can't be had here: an in-memory topic bus.
package com.ge.dspmicro.machineadapter.databus.example;

import com.ge.dspmicro.databus.api.data.IDataComm;
import com.ge.dspmicro.databus.api.data.IDataListener;
import com.ge.dspmicro.databus.api.data.IEdgeDataComm;
import com.ge.dspmicro.databus.api.data.IEdgeDataListener;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic-based message bus in memory: listeners subscribe under topics and receive what is published there.
 */
public class InMemoryDatabus implements IDataComm, IEdgeDataComm {
	private Map<String, List<IDataListener>> dataListeners = new HashMap<>();
	private Map<String, List<IEdgeDataListener>> edgeDataListeners = new HashMap<>();

	@Override
	public void subscribeData(String[] topics, IDataListener listener) {
		subscribe(dataListeners, topics, listener);
	}

	@Override
	public void unsubscribeData(IDataListener listener) {
		unsubscribe(dataListeners, listener);
	}

	@Override
	public void subscribeData(String[] topics, IEdgeDataListener listener) {
		subscribe(edgeDataListeners, topics, listener);
	}

	@Override
	public void unsubscribeData(IEdgeDataListener listener) {
		unsubscribe(edgeDataListeners, listener);
	}

	/**
	 * Deliver values to every listener of a topic: as they are to pdata listeners, as an EdgeDataList to edge
	 * data listeners.
	 * @param topic Databus topic
	 * @param values published values
	 */
	public void publish(String topic, List<PDataValue> values) {
		for (IDataListener listener : dataListeners.getOrDefault(topic, Collections.emptyList())) {
			listener.dataReceived(topic, values);
		}
		EdgeDataList edgeData = new EdgeDataList(values);
		for (IEdgeDataListener listener : edgeDataListeners.getOrDefault(topic, Collections.emptyList())) {
			listener.dataReceived(topic, edgeData);
		}
	}

	private static <L> void subscribe(Map<String, List<L>> listeners, String[] topics, L listener) {
		for (String topic : topics) {
			listeners.computeIfAbsent(topic, t -> new ArrayList<>()).add(listener);
		}
	}

	private static <L> void unsubscribe(Map<String, List<L>> listeners, L listener) {
		for (List<L> topicListeners : listeners.values()) {
			topicListeners.remove(listener);
		}
	}
}
