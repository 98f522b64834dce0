/*
 * Writes performance measurements as semicolon-separated debug lines, each under a log4j logger
 * named for its category, and can echo each line to standard output. Every log method goes through
 * getLogger, which runs the one-time log4j setup on first use, returns null while sondeEnabled is
 * false, and caches loggers by name. Display events also mark one of three static EventMarker
 * objects with their time, which other code reads through findEvent. The flags sondeEnabled and
 * forceAllMessagesToConsole are read on every call, and a failed setup clears sondeEnabled.
 */
package com.evtelin.tools;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class PerfLog
{

	/**
	 * Cleared before the try block, so init runs at most once, even when it fails.
	 */
	private static boolean logInitRequired = true;

	/**
	 * Raw Hashtable cache from logger name to Logger, filled only by getLogger.
	 */
	private static Hashtable loggers = new Hashtable();

	public static String firstTileEvent;
	public static String allTilesEvent;
	public static String coreReadyEvent;
	public static String rootLoggerName;
	/**
	 * One marker per event name, made with the class, so findEvent works before initialize()
	 * and after it failed.
	 */
	public static EventMarker[] events;
	static
	{
		firstTileEvent = "AffichagePremiereTuile";

		allTilesEvent = "ToutesLesTuilesAffichees";

		coreReadyEvent = "AffichageCoucheIdealeTermine";

		rootLoggerName = "*";

		events = new EventMarker[] { new EventMarker(firstTileEvent), new EventMarker(allTilesEvent),
				new EventMarker(coreReadyEvent) };
	}

	public static void initialize()
	{
		// The first lookup is for the "*" name, so that logger is cached as part of setup.
		initLog4j(rootLoggerName);
	}




	@SuppressWarnings("unchecked")
	private static void initLog4j(String rootLoggerName)
	{
		if(logInitRequired)
		{
			// Must be cleared before getLogger is called below, since getLogger calls initialize()
			// again while this flag is set.
			logInitRequired = false;

			try
			{

				// Any failure of the log4j lookup, including a linkage error, reaches the
				// Throwable catch.
				getLogger(rootLoggerName);
				System.out.println("Log4j initialized !!!");
			}
			catch (final Throwable t)
			{
				System.out.println("Log4j init failed...");

				// After a failure, getLogger returns null and every log call skips log4j, also the
				// call that was already under way.
				AConfiguration.sondeEnabled = false;
			}
		}
	}


	@SuppressWarnings("unchecked")
	private static Object getLogger(String name)
	{
		Object ret = null;

		// Only the first log call from anywhere runs setup here; inside initLog4j the flag is
		// already false, so this branch does not recurse.
		if(logInitRequired)
		{
			initialize();
		}

		// Checked after setup, so a setup failure makes this call, and every later one while the
		// flag stays false, return null.
		if (!AConfiguration.sondeEnabled)
		{
			return null;
		}

		// Loggers are cached by name after the first lookup.
		if(!loggers.containsKey(name))
		{
			ret = Logger.getLogger(name);
			if(ret != null)
			{
				loggers.put(name, ret);
			}
		}
		else
		{
			ret = loggers.get(name);
		}

		return ret;
	}

	/**
	 * Does nothing.
	 */
	public static final void logEmpty(long number, String id)
	{
	}

	public static final void logNanos(long nanos, String id)
	{
		// The leading semicolon starts the field list after the logger's own prefix; for example,
		// id "load" and 1500 nanos give ";load;1500".
		final String message = ";" + id + ";" + nanos;

		final String type = "Nanos";

		// getLogger runs twice; when the first call returns a logger it has been cached, so the
		// second is a cache hit.
		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		// The echo does not depend on sondeEnabled, so it still prints after a failed log4j setup.
		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logJpegDecodeSpeedKo(int codeBytes, long nanos, String path, String mode)
	{
		// Byte count and nanos are logged raw; the rate named in the text is left to the reader of
		// the log.
		final String message = ";vitesse decompression en KoParSeconde;" + codeBytes + ";" + nanos+";"+path+";"+mode;

		final String type = "AJpeg2kImage";

		// Log4j output and the console echo are controlled by separate flags, and both can happen.
		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logJpegDecodeSpeedKpx(int pixelCount, long nanos, String path, String mode)
	{
		final String message = ";vitesse decompression en KPixelsParSeconde;" + pixelCount + ";" + nanos+";"+path+";"+mode;

		// Same logger name as logJpegDecodeSpeedKo, so both decode-speed lines share one category
		// and differ only by their text field.
		final String type = "AJpeg2kImage";

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logDownloadSpeed(String id, long nanos, long length, String url)
	{
		final String message = ";vitesse telechargement "+ id+";" + nanos + ";" + length +";"+url;

		final String type = "ANetworkWorkerThread";

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logPendingDecodes(int requestCount, long nanos)
	{
		final String type = "ABackGroundTaskScheduler";

		final String message = "; nombre de décompressions en attente ;"+requestCount+";"+nanos;

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logNetworkRequests(int requestCount, long nanos, String url)
	{
		final String type = "AQueue";

		final String message = "; nombre de requetes reseau ;"+requestCount+";"+nanos+";"+url;

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logDisplay(String event, long time)
	{
		final String type = "Affichage";

		final String message = ";" + event + ";" +time;

		// The event must be one of the three marker names, because findEvent returns null
		// otherwise.
		findEvent(event).setHappened(true);
		// The marker is set whatever the flags say, so findEvent reports display events even with
		// logging off; findEvent runs once per setter.
		findEvent(event).setValue(time);

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);

	}

	/**
	 * Returns null for names that match no marker.
	 */
	public static EventMarker findEvent(String event)
	{
		// Linear search comparing with equals on the given name, so a null event name throws a
		// NullPointerException.
		for(int i=0; i<events.length; i++){
			if(event.equals(events[i].getName()))
			{
				return events[i];
			}
		}

		return null;
	}

	public static final void logCacheCode(int cacheSize, long nanos, String url)
	{
		final String type = "CacheCode";

		final String message = ";cache code;"+cacheSize+";"+nanos+";"+url;

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static final void logCacheBitmap(long usedBytes, long nanos)
	{
		final String type = "CacheBitmap";

		// For example, 2048 bytes in use at 900 nanos logs ";cache bitmap;2048;900".
		final String message = ";cache bitmap;"+usedBytes+";"+nanos;

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static void logComponentRepaint(long repaintTime)
	{
		final String type = "ComponentRepaint";

		final String message = "; repaint du component ;"+repaintTime;

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}

	public static void logTileRefresh(long refreshTime)
	{
		final String type = "majTuile";

		final String message = "; tuile rafraichie ;"+refreshTime;

		if (AConfiguration.sondeEnabled && getLogger(type) != null) ((Logger) getLogger(type)).debug(message);

		if (AConfiguration.forceAllMessagesToConsole)
				System.out.println("DEBUG : "+type+" / "+message);
	}



}
