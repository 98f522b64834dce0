package com.evtelin.tools;

/**
 * Receives attach, update and detach notices from a BaseTask.
 */
public abstract interface TileListener

{

	public abstract void onAttached(BaseTask source);

	public abstract void onUpdated(BaseTask source);

	public abstract void onDetached(BaseTask source);

}
