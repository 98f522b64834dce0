package com.evtelin.tools;

public class EventMarker
{

	public EventMarker(String name){
		this.name = name;
		this.happened = false;
		this.value = 0L;
	}

    private String name;
    private boolean happened;
    private long value;
	public String getName() {
		return name;
	}
	public boolean isHappened() {
		return happened;
	}
	/**
	 * Also echoes the marker name to the console.
	 */
	public void setHappened(boolean happened) {
		this.happened = happened;
		System.out.println("SetHappened : "+this.name);
	}
	public void setValue(long value) {
		this.value = value;
	}

}
