package com.evtelin.display;

import com.evtelin.images.MultipleImage;
import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Clock;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.SyncThread;
import com.evtelin.tools.Timestamp;

import java.awt.geom.Area;

/**
 * Every 200 ms, repaints the root component when the owner's image reports a modified region since
 * the last repaint.
 */
class UpdatePollingThread extends SyncThread
{
  /** la vue. */
  private final ImageDisplayView owner;

  /**
   * constructeur.
   *
   * @param owner ImageDisplayView
   */
  public UpdatePollingThread(ImageDisplayView owner)
  {
    super("UpdatePollingThread");
    this.owner = owner;
  }

  // thread
  public void run()
  {
    try
    {
      Timestamp lastStamp = new Timestamp();
      while ((isStopRequested()==false))
      {
        markReady();
        // Polls only when an image with sub-images exists and the component is visible. The cast
        // below requires the image to be a MultipleImage.
        if (owner.image!=null && owner.component.isVisible()==true && owner.image.getNbSubImages()>0)
        {
          // The stamp is taken before the query, so changes made while this pass runs are reported
          // again next pass.
          Timestamp nowStamp = new Timestamp();
          nowStamp.updateStamp();

          // calcule la zone moifiee (si il y en a une)
          Area area = ((MultipleImage)owner.image).getModifiedRegionSince(lastStamp);
          if (area!=null)
          {
            // ramene la zone dans le repere de la vue racine
            ViewLayer view = owner,reference=null,root=null;

            // reference: vue precedente, root remonte tous les parents
            do
            {
              root = view;
              // Each view's transform relative to the previous one (null for the owner) is applied
              // in turn, carrying the area into root coordinates.
              area.transform(view.getTransform(reference));
              reference = view;
              view = view.getParent();
            }
            while (view!=null);

            // redessine le component
            root.component.repaint();

            // trace
            if (AConfiguration.sondeEnabled) PerfLog.logComponentRepaint(Clock.getInstance().currentNanos());

            // note la nouvelle mise à jour
            lastStamp = nowStamp;
          }
        }
        SyncThread.sleep(200);
      }
    }
    catch (InterruptedException ex)
    {
    }
    // An interrupt ends the loop quietly.
    System.out.println(getName()+" dying...");
  }
}
