// Example that does the gateway container's part, which can't be had here, so that the bundle runs.
package com.ge.dspmicro.machineadapter.databus.example;

import com.ge.dspmicro.machineadapter.databus.impl.DatabusAdapterImpl;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterInfo;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.predixmachine.datamodel.datacomm.EdgeDataList;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.component.ComponentContext;

/**
 * Loads the adapter from a configuration file as the container would, listens to its subscriptions and
 * publishes lines "topic value value ..." read from standard input on an in-memory Databus.
 */
public class DatabusExample {
	/** System property holding the bundle version, set by the build from the pom */
	public static final String BUNDLE_VERSION_PROPERTY = "bundle.version";

	/**
	 * Run the example
	 * @param args the configuration file
	 * @throws IOException if the file or standard input can't be read
	 */
	public static void main(String[] args) throws IOException {
		Properties file = new Properties();
		try (InputStream in = new FileInputStream(args[0])) {
			file.load(in);
		}
		Hashtable<String, Object> properties = new Hashtable<>();
		for (String key : file.stringPropertyNames()) {
			properties.put(key, file.getProperty(key));
		}

		InMemoryDatabus databus = new InMemoryDatabus();
		DatabusAdapterImpl adapter = new DatabusAdapterImpl();
		adapter.setDataComm(databus);
		adapter.setEdgeDataComm(databus);
		adapter.activate(createComponentContext(properties));

		MachineAdapterInfo info = adapter.getInfo();
		System.out.println("Adapter " + info.getName() + ": " + info.getDescription() + " (version " + info.getVersion() + ")");
		IDataSubscriptionListener dataListener = new IDataSubscriptionListener() {
			@Override
			public void onDataUpdate(IMachineAdapter source, Map<String, String> context, List<PDataValue> values) {
				System.out.println(context.get("subscription") + " received " + values);
			}

			@Override
			public void onSubscriptionDelete(IMachineAdapter source, UUID subscriptionId) {
				System.out.println("Subscription " + subscriptionId + " deleted");
			}
		};
		IEdgeDataSubscriptionListener edgeDataListener = new IEdgeDataSubscriptionListener() {
			@Override
			public void onDataUpdate(IMachineAdapter source, Map<String, String> context, EdgeDataList data) {
				System.out.println(context.get("subscription") + " received edge data " + data);
			}

			@Override
			public void onSubscriptionDelete(IMachineAdapter source, UUID subscriptionId) {
				System.out.println("Edge data subscription " + subscriptionId + " deleted");
			}
		};
		for (IDataSubscription subscription : adapter.getSubscriptions()) {
			System.out.println("PData subscription " + subscription.getName());
			adapter.addDataSubscriptionListener(subscription.getId(), dataListener);
		}
		for (IEdgeDataSubscription subscription : adapter.getEdgeDataSubscriptions()) {
			System.out.println("Edge data subscription " + subscription.getName());
			subscription.addDataSubscriptionListener(edgeDataListener);
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = input.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty()) {
				continue;
			}
			List<PDataValue> values = new ArrayList<>();
			for (String word : Arrays.asList(words).subList(1, words.length)) {
				values.add(new PDataValue(word));
			}
			databus.publish(words[0], values);
		}
		adapter.deactivate();
	}

	/**
	 * Create the component context that the container hands to activate: it answers getProperties, and
	 * getBundleContext().getBundle().getVersion() with the version set by the build.
	 * @param properties the component's configuration
	 * @return a context answering just those calls
	 */
	public static ComponentContext createComponentContext(Dictionary<String, Object> properties) {
		Version version = Version.parseVersion(System.getProperty(BUNDLE_VERSION_PROPERTY));
		Bundle bundle = answering(Bundle.class, "getVersion", version);
		BundleContext bundleContext = answering(BundleContext.class, "getBundle", bundle);
		return answering(ComponentContext.class, "getProperties", properties, "getBundleContext", bundleContext);
	}

	private static <T> T answering(Class<T> type, Object... methodsAndAnswers) {
		List<Object> answers = Arrays.asList(methodsAndAnswers);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			int at = answers.indexOf(method.getName());
			if (at < 0) {
				throw new UnsupportedOperationException(method.getName());
			}
			return answers.get(at + 1);
		}));
	}
}
