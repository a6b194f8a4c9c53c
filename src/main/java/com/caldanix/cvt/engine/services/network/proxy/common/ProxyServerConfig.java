/*
 * Supplies the listen address, port and connection backlog that a proxy server binds with.
 */
package com.caldanix.cvt.engine.services.network.proxy.common;

public interface ProxyServerConfig {
    int getBacklog();

    String getBindAddress();

    int getPortNumber();
}
