/*
 * These tests drive the Databus adapter through its public methods while it is bound to one
 * in-memory bus, which serves as both its pdata and its edge data service. Most tests first call
 * activate with comma-separated topic lists. They then publish on the bus and check what a
 * Recorder received or was told was deleted. JUnit builds a fresh instance for each test, so the
 * fields start empty every time and no subscriptions or listeners carry over between tests.
 */
package com.ge.dspmicro.machineadapter.databus.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ge.dspmicro.machineadapter.databus.api.DatabusSubscription;
import com.ge.dspmicro.machineadapter.databus.api.EdgeDataSubscription;
import com.ge.dspmicro.machineadapter.databus.example.DatabusExample;
import com.ge.dspmicro.machineadapter.databus.example.InMemoryDatabus;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscription;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterState;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/**
 * What the adapter offers, with the adapter joined to the in-memory Databus as the example joins it.
 */
public class DatabusAdapterImplTest {
	/**
	 * The same bus is passed as both services in bind, so one publish reaches pdata and edge data
	 * listeners of that topic alike.
	 */
	private InMemoryDatabus databus = new InMemoryDatabus();
	private DatabusAdapterImpl adapter = new DatabusAdapterImpl();
	private Recorder recorder = new Recorder();
	/**
	 * Two values, so a recorded update reads "temperature [21.5, 22.0]". A List and an
	 * EdgeDataList print the same way, so pdata and edge data entries can be compared with one
	 * string form.
	 */
	private List<PDataValue> values = Arrays.asList(new PDataValue("21.5"), new PDataValue("22.0"));

	@Before
	public void bind() {
		// Both services are set before any activate or add call; the test for the missing edge
		// data service uses a separate, unbound adapter for that reason.
		adapter.setDataComm(databus);
		adapter.setEdgeDataComm(databus);
	}

	/**
	 * Each argument is a comma-separated list of subscription names. Calling this a second time
	 * re-runs activate on the same adapter, as activateAgainDropsUnsubscribesKeepsAndAdds does.
	 */
	private void activate(String pData, String edgeData) {
		Hashtable<String, Object> properties = new Hashtable<>();
		properties.put(DatabusAdapterImpl.PROPKEY_ADAPTER_NAME, "Line 4");
		properties.put(DatabusAdapterImpl.PROPKEY_ADAPTER_DESC, "Press line");
		properties.put(DatabusAdapterImpl.PROPKEY_PDATA_SUBSCRIPTIONS, pData);
		properties.put(DatabusAdapterImpl.PROPKEY_EDGE_DATA_SUBSCRIPTIONS, edgeData);
		adapter.activate(DatabusExample.createComponentContext(properties));
	}

	/**
	 * A sorted set makes the comparison independent of the order the adapter returns its
	 * subscriptions in.
	 */
	private static TreeSet<String> names(Collection<? extends ISubscription> subscriptions) {
		TreeSet<String> names = new TreeSet<>();
		subscriptions.forEach(subscription -> names.add(subscription.getName()));
		return names;
	}

	/**
	 * Throws NoSuchElementException when no subscription has the name, so a missing subscription
	 * fails the test at the lookup.
	 */
	private IDataSubscription pData(String name) {
		return adapter.getSubscriptions().stream().filter(s -> s.getName().equals(name)).findFirst().get();
	}

	private IEdgeDataSubscription edgeData(String name) {
		return adapter.getEdgeDataSubscriptions().stream().filter(s -> s.getName().equals(name)).findFirst().get();
	}

	/**
	 * The type must match exactly, so a subclass of the expected exception fails. fail throws an
	 * AssertionError, which is not a RuntimeException, so the catch block cannot swallow it.
	 */
	private static void assertRefused(Class<? extends RuntimeException> type, String message, Callable<?> call) throws Exception {
		try {
			call.call();
			fail("not refused");
		} catch (RuntimeException e) {
			assertSame(type, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void activateCreatesInfoAndSubscriptions() {
		activate("temperature,pressure", "vibration");
		assertEquals("Line 4", adapter.getInfo().getName());
		assertEquals("Press line", adapter.getInfo().getDescription());
		assertEquals(System.getProperty(DatabusExample.BUNDLE_VERSION_PROPERTY), adapter.getInfo().getVersion());
		assertEquals(new TreeSet<>(Arrays.asList("pressure", "temperature")), names(adapter.getSubscriptions()));
		assertEquals(new TreeSet<>(Arrays.asList("vibration")), names(adapter.getEdgeDataSubscriptions()));
	}

	@Test
	public void activateSkipsBlankAndRepeatedNames() {
		// "temperature, ,temperature" yields one subscription, because the blank entry and the
		// repeat are skipped; " " yields no edge data subscription.
		activate("temperature, ,temperature", " ");
		assertEquals(new TreeSet<>(Arrays.asList("temperature")), names(adapter.getSubscriptions()));
		assertTrue(adapter.getEdgeDataSubscriptions().isEmpty());
	}

	@Test
	public void activateAgainDropsUnsubscribesKeepsAndAdds() {
		activate("temperature,pressure", "vibration,noise");
		// Ids are taken before reactivation to show that names present in both lists keep their
		// subscription and id.
		UUID pressure = pData("pressure").getId();
		UUID noise = edgeData("noise").getId();
		// The expected list puts the pdata deletion first, so the assertion also checks the order
		// in which deletions are reported.
		List<UUID> dropped = Arrays.asList(pData("temperature").getId(), edgeData("vibration").getId());
		pData("temperature").addDataSubscriptionListener(recorder);
		edgeData("vibration").addDataSubscriptionListener(recorder);
		activate("pressure,flow", "noise");
		assertEquals(new TreeSet<>(Arrays.asList("flow", "pressure")), names(adapter.getSubscriptions()));
		assertEquals(new TreeSet<>(Arrays.asList("noise")), names(adapter.getEdgeDataSubscriptions()));
		assertEquals(pressure, pData("pressure").getId());
		assertEquals(noise, edgeData("noise").getId());
		assertEquals(dropped, recorder.deleted);
		// Nothing arrives on the dropped topics, so reactivation also took their listeners off the
		// bus, not just out of the adapter's lists.
		databus.publish("temperature", values);
		databus.publish("vibration", values);
		assertTrue(recorder.received.isEmpty());
	}

	@Test
	public void pDataReachesEveryListenerOfItsSubscription() {
		activate("temperature,pressure", "");
		Recorder other = new Recorder();
		adapter.addDataSubscriptionListener(pData("temperature").getId(), recorder);
		adapter.addDataSubscriptionListener(pData("temperature").getId(), other);
		databus.publish("temperature", values);
		// No subscription has this topic, so it must add nothing to either recorder.
		databus.publish("humidity", values);
		assertEquals(Arrays.asList("temperature " + values), recorder.received);
		assertEquals(recorder.received, other.received);
	}

	@Test
	public void edgeDataReachesItsListeners() {
		activate("", "vibration");
		edgeData("vibration").addDataSubscriptionListener(recorder);
		databus.publish("vibration", values);
		assertEquals(Arrays.asList("vibration " + values), recorder.received);
	}

	@Test
	public void addAndRemovePDataSubscription() {
		// This runs without activate; a subscription added directly still gets its topic
		// subscribed on the bus.
		UUID id = adapter.addDataSubscription(new DatabusSubscription(adapter, "flow", new PDataNode(adapter.getId(), "flow")));
		adapter.addDataSubscriptionListener(id, recorder);
		databus.publish("flow", values);
		adapter.removeDataSubscription(id);
		databus.publish("flow", values);
		// Only the publish before removal is received, and the listener is told the id once on
		// removal.
		assertEquals(Arrays.asList("flow " + values), recorder.received);
		assertEquals(Arrays.asList(id), recorder.deleted);
		assertTrue(adapter.getSubscriptions().isEmpty());
	}

	@Test
	public void addAndRemoveEdgeDataSubscription() {
		EdgeDataSubscription subscription = new EdgeDataSubscription(adapter, "noise", new PDataNode(adapter.getId(), "noise"));
		// The listener is attached before the subscription is handed to the adapter and still
		// receives the update.
		subscription.addDataSubscriptionListener(recorder);
		UUID id = adapter.addEdgeDataSubscription(subscription);
		databus.publish("noise", values);
		adapter.removeEdgeDataSubscription(id);
		databus.publish("noise", values);
		assertEquals(Arrays.asList("noise " + values), recorder.received);
		assertEquals(Arrays.asList(id), recorder.deleted);
		assertTrue(adapter.getEdgeDataSubscriptions().isEmpty());
	}

	@Test
	public void addSubscriptionRefusesNullAndForeignSubscriptions() throws Exception {
		String message = DatabusResources.getInstance().getString("DatabusAdapterImpl.null_subscription_argument");
		assertRefused(IllegalArgumentException.class, message, () -> adapter.addDataSubscription(null));
		assertRefused(IllegalArgumentException.class, message, () -> adapter.addEdgeDataSubscription(null));
		// For a subscription of a foreign class, the message must name the class the adapter
		// accepts.
		assertRefused(MachineAdapterException.class, DatabusSubscription.class.getName(),
				() -> adapter.addDataSubscription(foreign(IDataSubscription.class)));
		assertRefused(MachineAdapterException.class, EdgeDataSubscription.class.getName(),
				() -> adapter.addEdgeDataSubscription(foreign(IEdgeDataSubscription.class)));
	}

	private static <T> T foreign(Class<T> type) {
		// Every method of the proxy returns null. A call to a primitive-returning method such as
		// getUpdateInterval would therefore throw NullPointerException, so the adapter must refuse
		// the proxy before making such a call.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> null));
	}

	@Test
	public void addEdgeDataSubscriptionRefusedWithoutEdgeDataComm() throws Exception {
		// Neither service is set and activate is not called, so adding edge data must fail with
		// the missing-service message.
		DatabusAdapterImpl unbound = new DatabusAdapterImpl();
		assertRefused(MachineAdapterException.class,
				DatabusResources.getInstance().getString("DatabusAdapterImpl.missing_edgedatacomm_service"),
				() -> unbound.addEdgeDataSubscription(new EdgeDataSubscription(unbound, "noise", new PDataNode(unbound.getId(), "noise"))));
	}

	@Test
	public void listenersByIdAndUnknownIds() throws Exception {
		activate("temperature", "");
		UUID id = pData("temperature").getId();
		adapter.addDataSubscriptionListener(id, recorder);
		adapter.removeDataSubscriptionListener(id, recorder);
		databus.publish("temperature", values);
		assertTrue(recorder.received.isEmpty());

		UUID unknown = UUID.randomUUID();
		// Removing a listener from an unknown id is silent, while adding one is refused with a
		// message containing the id.
		adapter.removeDataSubscriptionListener(unknown, recorder);
		assertRefused(MachineAdapterException.class, unknown.toString(),
				() -> { adapter.addDataSubscriptionListener(unknown, recorder); return null; });
	}

	@Test
	public void lookUps() {
		activate("temperature", "vibration");
		IDataSubscription temperature = pData("temperature");
		IEdgeDataSubscription vibration = edgeData("vibration");
		assertSame(temperature, adapter.getDataSubscription(temperature.getId()));
		assertSame(vibration, adapter.getEdgeDataSubscription(vibration.getId()));
		// getNodes lists only pdata subscriptions and getEdgeDataNodes only edge data ones, one
		// node per subscription here.
		assertEquals(1, adapter.getNodes().size());
		assertEquals("temperature", adapter.getNodes().get(0).getName());
		assertEquals(1, adapter.getEdgeDataNodes().size());
		assertEquals("vibration", adapter.getEdgeDataNodes().get(0).getName());
		// Each new adapter gets its own id.
		assertNotEquals(adapter.getId(), new DatabusAdapterImpl().getId());
		assertSame(MachineAdapterState.Started, adapter.getState());
	}

	@Test
	public void readAndWriteAreNotSupported() throws Exception {
		// The refusal message names the unsupported method.
		assertRefused(MachineAdapterException.class, "readData", () -> adapter.readData(UUID.randomUUID()));
		assertRefused(MachineAdapterException.class, "writeData",
				() -> { adapter.writeData(UUID.randomUUID(), values.get(0)); return null; });
	}

	@Test
	public void deactivateUnsubscribesAndEmptiesSubscriptions() {
		activate("temperature", "vibration");
		pData("temperature").addDataSubscriptionListener(recorder);
		edgeData("vibration").addDataSubscriptionListener(recorder);
		// After deactivate, both lists are empty and neither topic reaches the listeners, so the
		// bus subscriptions are gone too.
		adapter.deactivate();
		databus.publish("temperature", values);
		databus.publish("vibration", values);
		assertTrue(recorder.received.isEmpty());
		assertTrue(adapter.getSubscriptions().isEmpty());
		assertTrue(adapter.getEdgeDataSubscriptions().isEmpty());
	}

	/**
	 * Records what a subscription's listener is told.
	 */
	private static class Recorder implements IDataSubscriptionListener, IEdgeDataSubscriptionListener {
		/**
		 * Both update kinds go into the same list, formatted as subscription name, a space, then
		 * the values.
		 */
		private List<String> received = new ArrayList<>();
		private List<UUID> deleted = new ArrayList<>();

		@Override
		public void onDataUpdate(IMachineAdapter adapter, Map<String, String> context, List<PDataValue> data) {
			// The "subscription" entry of the context carries the subscription's name, which the
			// assertions compare against the topic.
			received.add(context.get("subscription") + " " + data);
		}

		@Override
		public void onDataUpdate(IMachineAdapter adapter, Map<String, String> context, EdgeDataList data) {
			received.add(context.get("subscription") + " " + data);
		}

		@Override
		public void onSubscriptionDelete(IMachineAdapter adapter, UUID subscriptionId) {
			deleted.add(subscriptionId);
		}
	}
}
