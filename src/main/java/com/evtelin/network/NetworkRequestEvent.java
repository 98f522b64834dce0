/*
 * Event whose source is the NetworkRequest that has completed.
 */
package com.evtelin.network;

import java.util.EventObject;

public class NetworkRequestEvent extends EventObject
{
public NetworkRequestEvent(NetworkRequest r)
{
	super(r);

}

}
