/*
 * Bridges Databus delivery of EdgeDataList batches to machine-gateway edge data subscription
 * listeners. The Databus calls dataReceived with a topic and a batch, and every registered
 * listener receives onDataUpdate with the source adapter, a one-entry map keyed "subscription"
 * holding the subscription name, and that same batch. delete only notifies listeners through
 * onSubscriptionDelete with the adapter and this subscription's id; unsubscribing from the Databus
 * is left to the adapter.
 */
package com.ge.dspmicro.machineadapter.databus.api;

import com.ge.dspmicro.databus.api.data.IEdgeDataListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edge data subscription map to Databus IEdgeDataListener interface
 */
public class EdgeDataSubscription extends BaseDatabusSubscription implements IEdgeDataSubscription, IEdgeDataListener {
	private static Logger _logger = LoggerFactory.getLogger(EdgeDataSubscription.class);
	/**
	 * Insertion-ordered; duplicates are kept, so a listener added twice is called twice per batch
	 * and one remove drops one copy.
	 */
	private List<IEdgeDataSubscriptionListener> listeners =new LinkedList<IEdgeDataSubscriptionListener>();

	/**
	 * Construct an edge data subscription
	 * @param adapter source adapter
	 * @param subscriptionName subscription name
	 * @param node subscribed tag node
	 */
	public EdgeDataSubscription(ISubscriptionMachineAdapter adapter, String subscriptionName, PDataNode node) {
		// Arguments go to the base class unchecked; a null node becomes a singleton list holding
		// null, which fails later when the adapter reads the node's name as the Databus topic.
		super(adapter, subscriptionName, node);
	}
	
	/**
	 * Databus notifies receive edge data
	 */
	@Override
	public void dataReceived(String topicTag, EdgeDataList data) {
		Objects.requireNonNull(topicTag);
		Objects.requireNonNull(data);
		
		if(_logger.isDebugEnabled())
			_logger.debug("Data received for topic "+ topicTag+ " on Databus. Publishing to all listeners");
		
		for(IEdgeDataSubscriptionListener listener:listeners) {
			Objects.requireNonNull(listener);
			// The same EdgeDataList instance is handed to every listener in turn.
			listener.onDataUpdate(sourceAdapter,
					Collections.singletonMap("subscription", subscriptionName), data);
		}
	}

	@Override
	public void addDataSubscriptionListener(IEdgeDataSubscriptionListener listener) {
		// A null listener fails here with NullPointerException rather than at delivery time.
		listeners.add(Objects.requireNonNull(listener));
	}

	@Override
	public void removeDataSubscriptionListener(IEdgeDataSubscriptionListener listener) {
		listeners.remove(Objects.requireNonNull(listener));
	}

	@Override
	public List<IEdgeDataSubscriptionListener> getDataSubscriptionListeners() {
		// A live read-only view of the list, not a snapshot.
		return Collections.unmodifiableList(listeners);
	}
	
	/**
	 * Delete subscription and clean up resources.
	 */
	@Override
	public void delete() {
		// Listeners are notified but remain in the list afterwards.
		for(IEdgeDataSubscriptionListener listener:listeners) {
			listener.onSubscriptionDelete(sourceAdapter, uuid);
		}
	}
}
