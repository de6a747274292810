/*
 * These tests check that the store accepts a value only when both its name and its id are free.
 * They also check that removal clears the name and id maps together, and only when the given id
 * and name match.
 */
package com.ge.dspmicro.machineadapter.databus.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

/**
 * The store's rules: unique names and ids, and its two maps kept in step.
 */
public class SubscriptionStoreTest {
	private SubscriptionStore<String> store = new SubscriptionStore<>();
	private UUID id = UUID.randomUUID();

	@Test
	public void addRefusesAHeldNameOrId() {
		assertTrue(store.add("first", "temperature", id));
		// A held name or a held id is enough for refusal; the first entry stays as it was.
		assertFalse(store.add("second", "temperature", UUID.randomUUID()));
		assertFalse(store.add("third", "pressure", id));
		assertEquals("first", store.getByName("temperature"));
		assertEquals(1, store.getAllIds().size());
	}

	@Test
	public void removeKeepsBothMapsInStep() {
		store.add("first", "temperature", id);
		// An id that does not match the name removes nothing and returns null.
		assertNull(store.remove(UUID.randomUUID(), "temperature"));
		assertEquals("first", store.getByName("temperature"));
		assertEquals("first", store.remove(id, "temperature"));
		assertNull(store.getById(id));
		assertTrue(store.getAllNames().isEmpty());
	}
}
