package com.evtelin.images;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Clock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.ImageTile;
import com.evtelin.tools.Log;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.Task;

/**
 * <code>Task</code> that asynchronously decompresses a JPEG2000
 * image.
 * 
 *
 */
class Jpeg2kDecompressTask extends Task {

  ImageTile bitmap = null;

  boolean finished = false;

  private final Jpeg2kImage owner;

  /**
   * Creates a new <code>Jpeg2kDecompressTask</code> for the
   * given image owner.
   */
  Jpeg2kDecompressTask(Jpeg2kImage owner)
  {
    super("jp2kdecomp " + owner.getPath());
    this.owner = owner;
  }

  public void run() {
    if (owner.code != null) 
    {
      long starttimemillis = Clock.getInstance().currentMillis();
      long starttimenanos = Clock.getInstance().currentNanos();
      // Now deal with JPEG2000, which must be decompressed in the background
      // so as to not block	until	the task is terminated (after onFinish has been
      // called)
      owner.code.lock();

      if (owner.code.isReleased()) 
      {
        // the source is not available
        owner.code.unlock();
        // retry bitmap decoding
        owner.code = null;
      } 
      else 
      {
        Log.debug("starting bg decompression for image "
            + owner.getPath() + " (len="
            + owner.code.getMemorySize() + ")",
            "AJpeg2kImage");


        bitmap = CommonsContext.getImageDecoder().decode (owner.code.getBytes(),
                             (owner.code.getMemorySize() != owner.totalCodeLength));
        if (bitmap == null)
        {
          // retry bitmap decoding
          System.out.println("EMERGENCY Bitmap GC !!!");
          CommonsContext.getBitmapPool().collectGarbage(true);
          // retry
          bitmap = CommonsContext.getImageDecoder().decode (owner.code.getBytes(),
                               (owner.code.getMemorySize() != owner.totalCodeLength));
        }

        owner.code.unlock();        
        long timenanos = Clock.getInstance().currentNanos() - starttimenanos;

        if(AConfiguration.sondeEnabled && bitmap != null){
          PerfLog.logJpegDecodeSpeedKo(owner.code.getMemorySize(),
              timenanos,
              owner.getPath(), "background");
          PerfLog.logJpegDecodeSpeedKpx((bitmap.getHeight()*bitmap.getWidth()),
              timenanos,
              owner.getPath(), "background");
        }
      }

      Log.debug("ending bg decompression for image "
          + owner.getPath()
          + " ("
          +
          (Clock.getInstance ().currentMillis () -
           starttimemillis)
           + " ms)", "AJpeg2kImage");
    }
    // With no code there is nothing to decode, and the task is finished all the same.
    finished = true;


  }


  public boolean isFinished() 
  {
    return finished;
  }

  public void onFinish()
  {
    if (bitmap != null) 
    {
      if (owner.getContainingImage () != null && !owner.getContainingImage ().
           hasNeeders (owner.getSubImageId())) {
        bitmap.allowRelease();
      }

      bitmap.name = owner.getPath();
      owner.setBitmap(bitmap);

      bitmap = null;

      // Init decodedSize for memory control
      if(owner.code!=null)
        owner.decodedLength = owner.code.getMemorySize();

      if(owner.getContainingImage() != null) {
        owner.getContainingImage().markModified(owner.getSubImageId());
      }

    }

    owner.decodeTask = null;
  }

  
  public void onStart() {
    
  }
  
  
}
