package com.ge.dspmicro.machineadapter.databus.api;

import com.ge.dspmicro.machinegateway.api.adapter.ISubscription;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.types.PDataNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for databus subscription.
 */
public abstract class BaseDatabusSubscription implements ISubscription{
	/**
	 * Kept for subclasses' pattern; no logging is done in this class.
	 */
	private static Logger _logger = LoggerFactory.getLogger(BaseDatabusSubscription.class);
	
	/** Unique subscription id */
	protected UUID uuid = UUID.randomUUID();
	/** Subscription name */
	protected String subscriptionName;
	/** Subscribed tag node */
	private PDataNode node;
	/** Source machine adapter */
	protected ISubscriptionMachineAdapter sourceAdapter;
	
	/**
	 * Construct an instance
	 * @param adapter source machine adapter
	 * @param subscriptionName subscription name
	 * @param node subscribed pdata node
	 */
	public BaseDatabusSubscription(ISubscriptionMachineAdapter adapter, String subscriptionName, PDataNode node) {
		// No null checks here; DatabusSubscription checks its arguments before calling this,
		// EdgeDataSubscription does not.
		this.sourceAdapter = adapter;
		this.node =node;
		this.subscriptionName =subscriptionName;
	}
	
	/**
	 * Delete subscription and clean up internal resources.
	 */
	public abstract void delete();
	
	/**
	 * Change the pdata node for the subscription
	 * @param node data node
	 */
	public void setDataNode(PDataNode node) {
		this.node = node;
	}
	
	@Override
	public UUID getId() {
		// Random per instance, so a subscription recreated under the same name gets a new id.
		return uuid;
	}

	@Override
	public String getName() {
		return subscriptionName;
	}

	@Override
	public int getUpdateInterval() {
		// Always 0: values arrive through dataReceived in the subclasses, not on an interval.
		return 0;
	}

	@Override
	public long getUpdateIntervalMillis() {
		return 0;
	}

	@Override
	public List<PDataNode> getSubscriptionNodes() {
		// Always exactly one node, in an immutable list; a null node yields a list holding null.
		return Collections.singletonList(node);
	}

}
