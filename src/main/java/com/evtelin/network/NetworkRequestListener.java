/*
 * Callback that NetworkRequest.notifyListeners calls when a request completes.
 */
package com.evtelin.network;

import java.util.EventListener;

public interface NetworkRequestListener extends EventListener
{
public void notifyANetworkRequestEvent(NetworkRequestEvent e);

}
