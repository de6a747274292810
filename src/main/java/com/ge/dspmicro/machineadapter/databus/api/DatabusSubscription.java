/*
 * Bridges Databus delivery of PData values to machine-gateway data subscription listeners. The
 * Databus calls dataReceived with a topic and a list of values, and every registered listener
 * receives onDataUpdate with the source adapter, a one-entry map keyed "subscription" holding this
 * subscription's name, and that same list. delete only tells listeners, through
 * onSubscriptionDelete, that this subscription's id is gone; unsubscribing from the Databus is
 * done by the adapter that owns it.
 */
package com.ge.dspmicro.machineadapter.databus.api;

import com.ge.dspmicro.databus.api.data.IDataListener;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PData subscription map to Databus IDataListener interface
 */
public class DatabusSubscription extends BaseDatabusSubscription implements IDataSubscription, IDataListener {
	private static Logger _logger = LoggerFactory.getLogger(DatabusSubscription.class);
	/**
	 * Kept in insertion order; List.add does not check for duplicates, so adding one listener
	 * twice delivers each update to it twice, and remove drops only the first occurrence.
	 */
	private List<IDataSubscriptionListener> listeners =new LinkedList<IDataSubscriptionListener>();
	
	/**
	 * Construct a databus subscription
	 * @param adapter source databus adapter
	 * @param subscriptionName subscription name
	 * @param node subscribed PData node
	 */
	public DatabusSubscription(ISubscriptionMachineAdapter adapter, String subscriptionName, PDataNode node) {
		// Null adapter, name or node is rejected here with NullPointerException, so the single
		// node that the adapter reads as the Databus topic is never null.
		super(Objects.requireNonNull(adapter), Objects.requireNonNull(subscriptionName), Objects.requireNonNull(node));
	}
	
	/**
	 * Delete databus subscription
	 */
	@Override
	public void delete() {
		// Listeners are told in order but stay registered; the list is not cleared.
		for(IDataSubscriptionListener listener:listeners) {
			listener.onSubscriptionDelete(sourceAdapter, uuid);
		}
	}

	@Override
	public void addDataSubscriptionListener(IDataSubscriptionListener listener) {
		listeners.add(Objects.requireNonNull(listener));
	}

	@Override
	public void removeDataSubscriptionListener(IDataSubscriptionListener listener) {
		listeners.remove(Objects.requireNonNull(listener));
	}

	@Override
	public List<IDataSubscriptionListener> getDataSubscriptionListeners() {
		// A read-only view, not a copy: later add and remove calls show through it.
		return Collections.unmodifiableList(listeners);
	}
	
	/**
	 * Receives PData value from Databus backed up message queue.
	 */
	@Override
	public void dataReceived(String topicTag, List<PDataValue> data) {
		Objects.requireNonNull(topicTag);
		Objects.requireNonNull(data);
		
		if(_logger.isDebugEnabled())
			_logger.debug("Data received for topic "+ topicTag+ " on Databus. Publishing to all listeners");
		
		for(IDataSubscriptionListener listener:listeners) {
			// add rejects null, so listeners registered through it never trip this check.
			Objects.requireNonNull(listener);
			// Every listener gets the same data list instance and a fresh one-entry map.
			listener.onDataUpdate(sourceAdapter,
					Collections.singletonMap("subscription", subscriptionName), data);
		}
	}
}
