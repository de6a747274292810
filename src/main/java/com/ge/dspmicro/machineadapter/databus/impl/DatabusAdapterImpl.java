/*
 * Maps Databus topics onto PData nodes as an OSGi factory component: each configuration creates
 * one adapter instance. activate reads the configuration, builds the adapter info, then creates
 * one subscription per configured name for PData values and one per name for edge data. Each
 * subscription holds a single PDataNode named after the subscription, is kept in a store indexed
 * by both name and id, and is registered with IDataComm or IEdgeDataComm using that node name as
 * the topic, so Databus messages reach the subscription's dataReceived and from there its
 * listeners. deactivate unsubscribes everything and empties both stores, while reads and writes
 * are rejected.
 */
package com.ge.dspmicro.machineadapter.databus.impl;

import aQute.bnd.annotation.component.Activate;
import aQute.bnd.annotation.component.Component;
import aQute.bnd.annotation.component.ConfigurationPolicy;
import aQute.bnd.annotation.component.Deactivate;
import aQute.bnd.annotation.component.Reference;
import aQute.bnd.annotation.metatype.Meta;

import com.ge.dspmicro.databus.api.data.IDataComm;
import com.ge.dspmicro.databus.api.data.IEdgeDataComm;
import com.ge.dspmicro.machineadapter.databus.api.BaseDatabusSubscription;
import com.ge.dspmicro.machineadapter.databus.api.DatabusSubscription;
import com.ge.dspmicro.machineadapter.databus.api.EdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.AbstractSubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IDataSubscriptionListener;
import com.ge.dspmicro.machinegateway.api.adapter.IEdgeDataSubscription;
import com.ge.dspmicro.machinegateway.api.adapter.IMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.ISubscriptionMachineAdapter;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterException;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterInfo;
import com.ge.dspmicro.machinegateway.api.adapter.MachineAdapterState;
import com.ge.dspmicro.machinegateway.types.PDataNode;
import com.ge.dspmicro.machinegateway.types.PDataValue;
import com.ge.dspmicro.security.metatype.MetaConfigurable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.osgi.service.component.ComponentContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Databus machine adapter to map tag values on Databus to PData nodes. To use this adapter, create a configuration
 * with the machine adapter PID to configure it.
 */
@Component(
		name = "com.ge.dspmicro.machineadapter.databus",
		provide = {ISubscriptionMachineAdapter.class, IMachineAdapter.class},
		designateFactory = DatabusAdapterImpl.Config.class,
		configurationPolicy=ConfigurationPolicy.require
		)
public class DatabusAdapterImpl extends AbstractSubscriptionMachineAdapter {
	public static final String PROPKEY_ADAPTER_NAME = "com.ge.dspmicro.machineadapter.databus.name";
	public static final String PROPKEY_ADAPTER_DESC = "com.ge.dspmicro.machineadapter.databus.description";
	// Each subscription property is a string array; every non-empty entry is both a subscription
	// name and the Databus topic it listens on.
	public static final String PROPKEY_PDATA_SUBSCRIPTIONS = "com.ge.dspmicro.machineadapter.databus.subscriptions";
	public static final String PROPKEY_EDGE_DATA_SUBSCRIPTIONS = "com.ge.dspmicro.machineadapter.databus.machinedata.subscriptions";
	
	private static Logger _logger = LoggerFactory.getLogger(DatabusAdapterImpl.class);
	
	// Shared message source for the exception texts below.
	private static final DatabusResources _resources = DatabusResources.getInstance();
	
	private Config config;
	// Random per instance and passed into every PDataNode this adapter creates.
	private UUID adapterId = UUID.randomUUID();
	// Only the add methods put entries here, and they accept only DatabusSubscription or
	// EdgeDataSubscription, which the casts in deactivate and getAllNodes rely on.
	private SubscriptionStore<IDataSubscription> pDataSubscriptions = new SubscriptionStore<>();
	private SubscriptionStore<IEdgeDataSubscription> edgeDataSubscriptions = new SubscriptionStore<>();
	
	// Set by the OSGi references below; activate depends on dataComm being set, since creating
	// subscriptions subscribes on it.
	private IDataComm dataComm;
	private IEdgeDataComm edgeDataComm;

	private MachineAdapterInfo info;
	
	/**
	 * OSGi life cycle method for activate component.
	 * @param ctx component context holding the configuration
	 */
	@Activate
	public void activate(ComponentContext ctx) {
		Dictionary<String,Object> props = ctx.getProperties();
		// All later settings are read from this typed view of the component properties.
		config = (Config) MetaConfigurable.createConfigurable(Config.class, props, true);
		// The second argument is a fixed type identifier; the last is this bundle's version.
		info = new MachineAdapterInfo(config.adapterName(), "com.ge.dspmicro.machineadapter.databus",
				config.adapterDescription(), ctx.getBundleContext().getBundle().getVersion().toString());

		// PData subscriptions are created first, then edge data ones; each step reconciles its
		// store against the configured names.
		createPDataSubscriptions(config.pDataSubscriptions());
		createEdgeDataSubscriptions(config.edgeDataSubscriptions());
	}

	/**
	 * OSGi life cycle method for de-activate the component.
	 */
	@Deactivate
	public void deactivate() {
		// Unsubscribes every subscription from the Databus and empties the stores; no subscription's
		// delete() runs and listeners are not notified here.
		for (IDataSubscription sub : pDataSubscriptions.getAll()) {
			// The cast holds because addDataSubscription stores only DatabusSubscription
			// instances.
			dataComm.unsubscribeData((DatabusSubscription)sub);
		}
		for (IEdgeDataSubscription sub : edgeDataSubscriptions.getAll()) {
			edgeDataComm.unsubscribeData((EdgeDataSubscription)sub);
		}
		// Cleared only after every subscription was unsubscribed, since the loops above read from
		// these stores.
		pDataSubscriptions.deleteAll();
		edgeDataSubscriptions.deleteAll();
	}
	

	/**
	 * Create all subscriptions on Databus mapping to MA subscription
	 * @param subscriptionNames configured subscription names
	 */
	private void createPDataSubscriptions(String[] subscriptionNames) {
		// for reconfiguration of adapter, remove existing deleted subscriptions
		Set<String> newSubscriptionNames = new HashSet<>(Arrays.asList(subscriptionNames));
		// Copied first because getAllNames is a live view of the name map and the removals below
		// change that map.
		List<String> existingSubscriptionNames = new ArrayList<>(pDataSubscriptions.getAllNames());
		for (String existingSubName : existingSubscriptionNames) {
			// Example: stored {a, b}, configured [b, c] gives a removed, b left as is, c created.
			if (!newSubscriptionNames.contains(existingSubName)) {
				if (_logger.isDebugEnabled()) {
					_logger.debug("Removing previous subscription " + existingSubName);
				}
				// The id is found by name so the store can drop both of its entries.
				IDataSubscription subscriptionToDelete = 
					pDataSubscriptions.remove(pDataSubscriptions.getByName(existingSubName).getId(),
							existingSubName);
				// Listeners hear of the deletion before the Databus unsubscribe.
				if (subscriptionToDelete instanceof DatabusSubscription) {
					((DatabusSubscription)subscriptionToDelete).delete();
					dataComm.unsubscribeData((DatabusSubscription)subscriptionToDelete);
				}
			}
		}
		
		// Blank entries are skipped; a repeated name finds the subscription made on its first
		// occurrence and is skipped too.
		for(String subscriptionName:subscriptionNames) {
			// add new subscription names
			if (!subscriptionName.isEmpty()) {
				// skip adding existing
				if (pDataSubscriptions.getByName(subscriptionName) != null) {
					if (_logger.isDebugEnabled()) {
						_logger.debug("Skipped adding subscription " + subscriptionName + " as it already exists");
					}
				
				} else {
					// The node's name is what addDataSubscription passes to the Databus as the
					// topic.
					PDataNode dataNode = new PDataNode(adapterId,subscriptionName);
					DatabusSubscription sub = new DatabusSubscription(this, subscriptionName, dataNode);
					// The public add path both stores the subscription and subscribes it on the
					// Databus.
					addDataSubscription(sub);
				}
			}
		}
	}
	
	// Same reconciliation as createPDataSubscriptions, applied to the edge data store and
	// edgeDataComm.
	private void createEdgeDataSubscriptions(String[] subscriptionNames) {
		// for reconfiguration of adapter, remove existing deleted subscriptions
		Set<String> newSubscriptionNames = new HashSet<>(Arrays.asList(subscriptionNames));
		List<String> existingSubscriptionNames = new ArrayList<>(edgeDataSubscriptions.getAllNames());
		for (String existingSubName : existingSubscriptionNames) {
			if (!newSubscriptionNames.contains(existingSubName)) {
				if (_logger.isDebugEnabled()) {
					_logger.debug("Removing previous subscription " + existingSubName);
				}
				IEdgeDataSubscription subscriptionToDelete = 
					edgeDataSubscriptions.remove(edgeDataSubscriptions.getByName(existingSubName).getId(),
							existingSubName);
				if (subscriptionToDelete instanceof EdgeDataSubscription) {
					((EdgeDataSubscription)subscriptionToDelete).delete();
					edgeDataComm.unsubscribeData((EdgeDataSubscription)subscriptionToDelete);
				}
			}
		}
		
		// Names are added in configured order; blank and already stored names are skipped.
		for(String subscriptionName:subscriptionNames) {
			// add new subscription names
			if (!subscriptionName.isEmpty()) {
				// skip adding existing
				if (edgeDataSubscriptions.getByName(subscriptionName) != null) {
					if (_logger.isDebugEnabled()) {
						_logger.debug("Skipped adding subscription " + subscriptionName + " as it already exists");
					}
				
				} else {
					PDataNode edgeDataNode = new PDataNode(adapterId,subscriptionName);
					EdgeDataSubscription sub = new EdgeDataSubscription(this, subscriptionName, edgeDataNode);
					// Throws MachineAdapterException when no IEdgeDataComm is bound.
					addEdgeDataSubscription(sub);
				}
			}
		}

	}

	/**
	 * Get all tag subscriptions
	 */
	@Override
	public List<IDataSubscription> getSubscriptions() {
		// A copy, so callers cannot change the store; order follows the id map.
		return new ArrayList<>(pDataSubscriptions.getAll());		
	}


	@Override
	public List<IEdgeDataSubscription> getEdgeDataSubscriptions() {
		return new ArrayList<>(edgeDataSubscriptions.getAll());
	}

	/**
	 * Add a new data subscription.
	 * It will be mapped to existing databus message delivery subscription.
	 */
	@Override
	public UUID addDataSubscription(IDataSubscription subscription) throws MachineAdapterException {
		// A null argument gives IllegalArgumentException, a foreign subscription type gives
		// MachineAdapterException.
		if(subscription==null)
			throw new IllegalArgumentException(_resources.getString("DatabusAdapterImpl.null_subscription_argument"));
		if(!(subscription instanceof DatabusSubscription))
			throw new MachineAdapterException(_resources.getString("DatabusAdapterImpl.invalid_subscription_type", DatabusSubscription.class.getName()));
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Adding new subscription named " + subscription.getName());
		}
		// The boolean from add is not checked; the Databus subscribe below runs either way.
		pDataSubscriptions.add(subscription, subscription.getName(), subscription.getId());

		// subscribe the new data on Databus
		dataComm.subscribeData(new String[] { subscription.getSubscriptionNodes().get(0).getName() }, (DatabusSubscription)subscription);
		
		// The id returned is the subscription's own, fixed when it was constructed.
		return subscription.getId();
	}

	@Override
	public UUID addEdgeDataSubscription(IEdgeDataSubscription subscription) throws MachineAdapterException {
		if(subscription==null)
			throw new IllegalArgumentException(_resources.getString("DatabusAdapterImpl.null_subscription_argument"));
		if(!(subscription instanceof EdgeDataSubscription))
			throw new MachineAdapterException(_resources.getString("DatabusAdapterImpl.invalid_subscription_type", EdgeDataSubscription.class.getName()));
		
		if (_logger.isDebugEnabled()) {
			_logger.debug("Adding new subscription named " + subscription.getName());
		}
		edgeDataSubscriptions.add(subscription, subscription.getName(), subscription.getId());
		
		// subscribe the new data on Databus
		if (edgeDataComm == null) {
			// Raised when no IEdgeDataComm service is bound.
			throw new MachineAdapterException(_resources.getString("DatabusAdapterImpl.missing_edgedatacomm_service"));
		}
		// The topic is the name of the subscription's single node, which equals the subscription
		// name for ones built from configuration.
		edgeDataComm.subscribeData(new String[] { subscription.getSubscriptionNodes().get(0).getName() }, (EdgeDataSubscription)subscription);
		return subscription.getId();
	}
	/**
	 * Unregister a previous registered subscription.
	 */
	@Override
	public void removeDataSubscription(UUID subscriptionId) {
		// An unknown id makes getById return null, so getName throws NullPointerException before
		// anything is removed.
		IDataSubscription sub = pDataSubscriptions.remove(subscriptionId, pDataSubscriptions.getById(subscriptionId).getName());
		if(sub instanceof DatabusSubscription) {
			DatabusSubscription databusSub = (DatabusSubscription)sub;
			// Listeners are notified before the Databus unsubscribe.
			databusSub.delete();
			
			dataComm.unsubscribeData(databusSub);
		}
	}

	@Override
	public void removeEdgeDataSubscription(UUID subscriptionId) {
		// As in removeDataSubscription, an unknown id throws NullPointerException at getName.
		IEdgeDataSubscription sub = edgeDataSubscriptions.remove(subscriptionId, edgeDataSubscriptions.getById(subscriptionId).getName());
		if(sub instanceof EdgeDataSubscription) {
			EdgeDataSubscription databusSub = (EdgeDataSubscription)sub;
			databusSub.delete();
			
			// This check comes after delete, so listeners are already told when the exception is
			// thrown.
			if (edgeDataComm == null) {
				throw new MachineAdapterException(_resources.getString("DatabusAdapterImpl.missing_edgedatacomm_service"));
			}
			edgeDataComm.unsubscribeData(databusSub);
		}
	}

	/**
	 * Get subscription instance by id
	 */
	@Override
	public IDataSubscription getDataSubscription(UUID subscriptionId) {
		return pDataSubscriptions.getById(subscriptionId);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IEdgeDataSubscription getEdgeDataSubscription(UUID subscriptionId) {
		return edgeDataSubscriptions.getById(subscriptionId);
	}
	/**
	 * Add a data received listener for register subscription.
	 */
	@Override
	public void addDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener) throws MachineAdapterException {
		// An unknown id raises MachineAdapterException here, while the remove method below ignores
		// one.
		IDataSubscription sub = pDataSubscriptions.getById(dataSubscriptionId);
		if(sub==null) {
			throw new MachineAdapterException(
                    _resources.getString("DatabusAdapterImpl.subscription_not_found_by", "subscription id", dataSubscriptionId));
		}
		// DatabusSubscription rejects a null listener with NullPointerException.
		sub.addDataSubscriptionListener(listener);
	}

	/**
	 * Remove data received listener for specific register.
	 */
	@Override
	public void removeDataSubscriptionListener(UUID dataSubscriptionId, IDataSubscriptionListener listener) {
		IDataSubscription sub = pDataSubscriptions.getById(dataSubscriptionId);
		// An unknown id is a silent no-op.
		if(sub == null)
			return;
		sub.removeDataSubscriptionListener(listener);
	}

	/**
	 * Id of the machine adapter, generated randomly for each adapter instance.
	 */
	@Override
	public UUID getId() {
		// Stays the same for the life of this instance, and every node it creates carries it.
		return adapterId;
	}

	/**
	 * Get general info about this machine adapter.
	 */
	@Override
	public MachineAdapterInfo getInfo() {
		return info;
	}

	@Override
	public List<PDataNode> getNodes() {
		// PData nodes only; edge data nodes come from getEdgeDataNodes.
		return getAllNodes(pDataSubscriptions.getAll());
	}
	
	// Gathers the single node of every subscription into a set, so equal nodes appear once and the
	// result's order is not fixed.
	private <SubscriptionType> List<PDataNode> getAllNodes(Collection<SubscriptionType> allSubscriptions) {
		Set<PDataNode> nodes = new HashSet<PDataNode>();
		for (SubscriptionType sub : allSubscriptions) {
			// The cast holds because the add methods store only subclasses of
			// BaseDatabusSubscription.
			nodes.addAll(((BaseDatabusSubscription)sub).getSubscriptionNodes());
		}
		return new ArrayList<PDataNode>(nodes);
	}
	
	@Override
	public List<PDataNode> getEdgeDataNodes() {
		return getAllNodes(edgeDataSubscriptions.getAll());
	}

	@Override
	public MachineAdapterState getState() {
		// Fixed value; it does not follow activate or deactivate.
		return MachineAdapterState.Started;
	}

	/**
	 * Read data function from machine. Not supported in the databus scenario.
	 */
	@Override
	public PDataValue readData(UUID nodeId) throws MachineAdapterException {
		// Values arrive only by subscription, so a direct read always throws.
		throw new MachineAdapterException(_resources.getString("DatabusAdapterImpl.operation_not_supported", "readData"));
	}

	/**
	 * Write data via Databus channel. Not supported.
	 */
	@Override
	public void writeData(UUID nodeId, PDataValue value) throws MachineAdapterException {
		// Always throws; nothing is sent to the Databus.
		throw new MachineAdapterException(_resources.getString("DatabusAdapterImpl.operation_not_supported", "writeData"));
	}
	
	/**
	 * OSGi set data service
	 */
	@Reference
	public void setDataComm(IDataComm service) {
		// Not null-checked here or where it is used in the add, remove and deactivate paths.
		this.dataComm = service;
	}
	
	@Reference
	public void setEdgeDataComm(IEdgeDataComm service) {
		// The edge data add and remove methods check this for null before use; dataComm has no such
		// check.
		this.edgeDataComm = service;
	}

	/**
	 * Configuration interface for the machine adapter
	 */
	@Meta.OCD(name = "%component.name", localization = "OSGI-INF/l10n/bundle")
	interface Config {
		
		/**
		 * Used as the adapter name in the info built by activate.
		 */
		@Meta.AD(name = "%adapterName.name", 
				description = "%adapterName.description",
				id = PROPKEY_ADAPTER_NAME,
		        required = false,
		        deflt = "Databus Machine Adapter"
		        )
		public String adapterName();
		
		@Meta.AD(name = "%adapterDescription.name", 
				description = "%adapterDescription.description",
				id = PROPKEY_ADAPTER_DESC,
		        required = false,
		        deflt = ""
		        )
		public String adapterDescription();
		
		/**
		 * An empty default, so with nothing configured no PData subscription is created.
		 */
		@Meta.AD(name = "%pDataSubscriptions.name", 
				description = "%pDataSubscriptions.description",
				id = PROPKEY_PDATA_SUBSCRIPTIONS,
		        required = false,
		        deflt = ""
		        )
		public String [] pDataSubscriptions();
		
		/**
		 * Names listed here are subscribed through IEdgeDataComm rather than IDataComm.
		 */
		@Meta.AD(name = "%edgeDataSubscriptions.name", 
				description = "%edgeDataSubscriptions.description",
				id = PROPKEY_EDGE_DATA_SUBSCRIPTIONS,
		        required = false,
		        deflt = ""
		        )
		public String [] edgeDataSubscriptions();
	}
}
