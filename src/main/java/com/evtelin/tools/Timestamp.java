package com.evtelin.tools;

/**
 * Equal stamps are neither after nor before each other. The stamp is 0 until updateStamp() runs.
 */
public class Timestamp
{

   private long stamp = 0;


   public void updateStamp()
   {
      stamp = Clock.getInstance().currentMillis();
   }


   public boolean isAfter(Timestamp ts)
   {
      return (stamp > ts.stamp);
   }


   public boolean isBefore(Timestamp ts)
   {
      return (stamp < ts.stamp);
   }


   private static Timestamp sharedInstance = new Timestamp();


}
