package com.evtelin.display;

import java.awt.Graphics2D;

/**
  * Defines the behavior of a tool that can interact with an image view.
  */
public abstract class Tool extends Painter implements PreviewListener {

    private boolean active = false;

    /**
     * The tool is added to the target's listeners when activated and removed when deactivated. In
     * both cases the target component is made focusable.
     */
    void setActive(boolean flag) {
        active = flag;
        if (isActive()) {
            getTarget().addListener(this);
        } else {
            getTarget().removeListener(this);
        }
        getTarget().getComponent().setFocusable(true);
    }

    public boolean isActive() {
        return active;
    }

    public void handleEvent(ToolEvent evt) {
        // do nothing - override and create specific behavior.
    }

    public void paint(Graphics2D g, ViewLayer view) {
    }
}
