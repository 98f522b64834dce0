package com.evtelin.tools;

/**
 * Receives attach, update and detach notices from a Task.
 */
public abstract interface TileListener

{

	public abstract void onAttached(Task source);

	public abstract void onUpdated(Task source);

	public abstract void onDetached(Task source);

}
