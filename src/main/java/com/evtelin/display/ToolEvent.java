/*
 * Event raised by a view layer, carrying integer state flags that getState returns.
 */
package com.evtelin.display;

import java.util.EventObject;

public class ToolEvent extends EventObject {

    int state = 0;

    public ToolEvent(ViewLayer source, int flags) {
        super(source);
        state = flags;
    }

    public int getState() {
        return state;
    }
}
