/*
 * Posted to the event queue, it starts a CopyThread for the tool's selection.
 */
package com.evtelin.b.tool;

class CopyRunnable implements Runnable
{
	private final MenuTool tool;
	CopyRunnable(MenuTool tool)
	{
		this.tool = tool;
	}
	public void run()
	{
		new CopyThread(tool).start();
	}
}
