/*
 * Handles one proxied SCEP connection. ConnectionThread supplies the thread logic, and this
 * subclass only plugs in ScepProcessConnection as the per-connection processor, built with the
 * same socket and server URL the thread was given.
 */
package com.caldanix.cvt.engine.services.network.scep.proxy;

import com.caldanix.cvt.engine.services.network.proxy.common.ConnectionThread;
import com.caldanix.cvt.engine.services.network.proxy.common.ProcessConnection;

import java.net.Socket;

final class ScepConnectionThread
extends ConnectionThread {


    public ScepConnectionThread(final int serialNumber, final String serverUrl, final Socket socket) {
        super(ScepConnectionThread.class, serialNumber, serverUrl, socket);
    }

    @Override
    public String toString() {
        return "ScepConnectionThread( #" + getSerialNumber() + ", serverUrl=" + getServerUrl() + ", socket=" + getSocket() + " )";
    }

    @Override
    protected ProcessConnection createProcessConnection(final ConnectionThread logger, final Socket socket, final String serverurl) {
        return new ScepProcessConnection(this, socket, serverurl);
    }

}
