package com.ge.dspmicro.machineadapter.databus.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Utility class to manage subscription names and id.
 *
 * @param <SubscriptionType> type of the stored subscriptions
 */
public class SubscriptionStore<SubscriptionType> {
	/** subscription name map */
	private Map<String, SubscriptionType> nameMap = new HashMap<>();
	/** subscription id map */
	private Map<UUID, SubscriptionType> idMap = new HashMap<UUID, SubscriptionType>();
	
	/**
	 * Return subscription by id
	 * @param subscriptionId subscription id
	 * @return subscription instance or null
	 */
	public SubscriptionType getById(UUID subscriptionId) {
		// Not synchronized; both maps are plain HashMaps.
		return idMap.get(subscriptionId);
	}
	
	/**
	 * Return subscription by name
	 * @param subscriptionName subscription name
	 * @return subscription instance or null
	 */
	public SubscriptionType getByName(String subscriptionName) {
		return nameMap.get(subscriptionName);
	}
	
	/**
	 * Add a subscription to the storage
	 * @param subscription subscription instance
	 * @param nameKey subscription name
	 * @param idKey subscription id
	 * @return true if registry is unique
	 */
	public boolean add(SubscriptionType subscription, String nameKey, UUID idKey) {
		// If either key is already present, nothing is stored and false is returned, so name and
		// id always map to the same set of subscriptions.
		if (nameMap.containsKey(nameKey) || idMap.containsKey(idKey)) {
			return false;
		}
		
		nameMap.put(nameKey, subscription);
		idMap.put(idKey, subscription);
		return true;
	}
	
	/**
	 * Remove an existing subscription
	 * @param subscriptionId subscription id
	 * @param nameKey subscription name
	 * @return removed subscription
	 */
	public SubscriptionType remove(UUID subscriptionId, String nameKey) {
		// The name entry is removed only if the id was found. The nameKey must be the name stored
		// with that id, or the two maps drift apart.
		SubscriptionType removedSubscription = idMap.remove(subscriptionId);
		if (removedSubscription != null) {
			nameMap.remove(nameKey);
		}
		return removedSubscription;
	}
	
	/**
	 * Get all subscription names
	 * @return a set of subscription names
	 */
	public Set<String> getAllNames() {
		// Live read-only view: callers that remove while iterating must copy it first.
		return Collections.unmodifiableSet(nameMap.keySet());
	}
	
	/**
	 * Get all subscription ids
	 * @return a set of subscription ids
	 */
	public Set<UUID> getAllIds() {
		return Collections.unmodifiableSet(idMap.keySet());
	}
	
	/**
	 * Get all subscriptions
	 * @return a collection subscriptions
	 */
	public Collection<SubscriptionType> getAll() {
		// Values of the id map; a live read-only view.
		return Collections.unmodifiableCollection(idMap.values());
	}
	
	/**
	 * Clean up all subscriptions
	 */
	public void deleteAll() {
		// Only clears the maps; nothing is called on the stored subscriptions.
		idMap.clear();
		nameMap.clear();
	}
}
