package org.mellenor.rio.monitor;

import java.net.MalformedURLException;
import java.util.Map;

import javax.management.openmbean.TabularData;

import org.mellenor.rio.jsb.ServiceBeanAdapterMBean;

/**
 * Simple Provision Monitor MBean interface. Exposes deployment capabilities
 */
public interface ProvisionMonitorMBean extends ServiceBeanAdapterMBean {

    /**
     * Deploy a deployment resource
     *
     * @param opStringUrl URL of deployment description
     * @return DeployedAdmin Map of OperationalString name to ProvisionMonitor
     * proxies
     * @throws MalformedURLException If the deployment URL is invalid
     */
    Map deploy(String opStringUrl) throws MalformedURLException;

    /**
     * Undeploy an OperationalString
     *
     * @param opStringName Name of a deployed OperationalString.
     * @return boolean true if the OpString was successfully undeployed, false
     * otherwise
     */
    boolean undeploy(String opStringName);

    /**
     * Returns a tabular form of the Deployment
     *
     * @return TabularData Deployment data
     */
    TabularData getDeployments();

}
