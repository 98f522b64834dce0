package com.evtelin.tools;

public class Clock
{

   protected static Clock instance = null;

   
   /**
    * Created lazily on first call.
    */
   public static Clock getInstance()
   {
      if (instance == null)
         instance = new Clock();
      return instance;
   }


   public long currentMillis()
   {
      return System.currentTimeMillis();
   }


   /**
    * Only millisecond resolution, scaled: 5 ms gives 5000000.
    */
   public long currentNanos()
   {
      return System.currentTimeMillis()*1000*1000;
   }

   
}
