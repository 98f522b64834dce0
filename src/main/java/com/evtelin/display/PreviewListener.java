package com.evtelin.display;

import java.util.EventListener;

/**
 * Listener sur les evenements relatifs a l'apercu.
 */
public interface PreviewListener extends EventListener
{
  /**
   * evenements relatifs a l'apercu.
   * 
   * @param event ToolEvent
   */
  public void handleEvent(ToolEvent event);
}
