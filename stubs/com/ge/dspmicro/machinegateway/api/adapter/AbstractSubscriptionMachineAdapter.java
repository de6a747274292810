// Stand-in for the gateway container's API, which can't be had here; only what this project calls.
package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * Base class of subscription machine adapters.
 */
public abstract class AbstractSubscriptionMachineAdapter implements ISubscriptionMachineAdapter {
}
