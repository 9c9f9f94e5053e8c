package org.mellenor.rio.jsb;

/**
 * The management interface of a service.
 */
public interface ServiceBeanAdapterMBean {
}
