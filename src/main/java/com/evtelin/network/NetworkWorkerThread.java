package com.evtelin.network;

import com.evtelin.tools.AConfiguration;
import com.evtelin.tools.Clock;
import com.evtelin.tools.CommonsContext;
import com.evtelin.tools.Log;
import com.evtelin.tools.PerfLog;
import com.evtelin.tools.SyncThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

/**
 *
 * A thread responsible for processing applet -> server requests.
 *
 * It downloads the bytes of the request it has been given and passes them back to the application,
 * then reports some transfer statistics. It keeps running until it is asked to stop.
 *
 */

class NetworkWorkerThread extends SyncThread {
	/**
	 * Number of workers built so far; the value before the increment becomes the name suffix, so
	 * the first worker is NetworkWorkerThread-0.
	 */
	static int threadCount = 0;

	/**
	 * Request being processed, or null when the worker is idle. It is volatile because
	 * setRequest() writes it from another thread and run() clears it.
	 */
	private volatile NetworkRequest current = null;
	/**
	 * Last completed request. It waits here until takeFinished() collects it.
	 */
	private volatile NetworkRequest finished = null;

	public NetworkWorkerThread() {
		super(CommonsContext.getNetworkServer().getThreadGroup(), "NetworkWorkerThread-" + String.valueOf(threadCount));

		// The worker registers itself only when the worker list exists.
		if(CommonsContext.getNetworkServer().getWorkerList()!=null)
			CommonsContext.getNetworkServer().getWorkerList().add(this);

		threadCount++;
	}

	/**
	 * Gives a NetworkRequest object to the thread.
	 * @param request network request to process
	 */

	public void setRequest(NetworkRequest request) {
		// The run loop picks this up on its next pass, within about 10 ms when idle.
		current = request;
	}

	/**
	 * Indicates if the thread has somehting to do.
	 * @return <i>true</i> if the thread isn't free.
	 */

	public boolean hasRequest() {
		return current != null;
	}

	/**
	 * Returns the finished request to the caller. The object will only be returned once ...
	 * @return request that has been processed by this worker
	 */

	public NetworkRequest takeFinished() {
		// Reads and then clears the slot, so each finished request is handed out once. Returns
		// null when nothing is waiting.
		NetworkRequest r = finished;
		finished = null;
		return r;
	}

	/**
	 * @return <i>true</i> if one request has been processed, but not yet returned with takeFinished()
	 */

	public boolean hasFinished() {
		return finished != null;
	}

	public void run() {
		Log.debug(getName() + " is starting...", "ANetworkWorkerThread");

		try {
			Random rand = new Random();
			while (!isStopRequested()) {
				markReady();

				if (current != null) {
					Clock.getInstance().currentMillis();
					long startNanos = Clock.getInstance().currentNanos();

					long downloadStartNanos = Clock.getInstance().currentNanos();
					int bytesRead = 0;

					Log.debug(getName() + " starting req " + current.key + " !", "ANetworkWorkerThread");
					// This stays as the error text unless the whole download completes. The URL
					// and I/O catch blocks replace it with the exception message.
					current.errorText = "INTERNAL ERROR";
					InputStream is = null;
					try {
						String urlString = CommonsContext.getConfiguration().getPassthroughUrl(current.key);
						URL url = null;
						// When enabled and an applet exists, the passthrough URL is first looked
						// up as a class-path resource. A network URL is built only if no resource
						// is found.
						if (CommonsContext.getApplet() != null && AConfiguration.tryToLoadUrlsThroughClassLoader)
							url = CommonsContext.getApplet().getClass().getClassLoader().getResource(urlString);

						if (url == null)
							url = new URL(urlString);

						URLConnection urlConnection = url.openConnection();

						HttpURLConnection connection = null;

						boolean problem = false;

						long clusterSize = current.chunkSize;

						if (urlConnection instanceof HttpURLConnection) {
							connection = (HttpURLConnection) urlConnection;
							connection.setRequestMethod("GET");

							// Progressive requests fetch one chunk as a byte range and turn off
							// caching, so each chunk comes from the server.
							if (current.progressive) {
								// HTTP 1.1:
								connection.setUseCaches(false);
								connection.setRequestProperty("Cache-Control", "max-age=0, s-max-age=0, no-store, no-cache, must-revalidate");
								// HTTP 1.0:
								connection.setRequestProperty("Pragma", "no-cache");

								// The range end is inclusive: offset 4096 with chunkSize 1024 asks
								// for bytes=4096-5119.
								connection.setRequestProperty("Range", "bytes="
								                              + current.offset
								                              + "-"
								                              + ((current.offset + current.chunkSize) - 1));
							}

							connection.connect();
							is = connection.getInputStream();
							// The code is only used in the log output below.
							int returnCode = connection.getResponseCode();

							if (current.progressive) {
								String s = connection.getHeaderField("Content-Range");

								// GOOD PATH
								if (s != null) {
									// The expected form is "bytes 0-1023/50000": first byte,
									// inclusive last byte, then total length, so totalSize becomes
									// 50000.
									String parse = s.trim().toUpperCase();

									if (parse.startsWith("BYTES "))
										parse = s.substring("BYTES ".length());

									int dashIdx = parse.indexOf('-');
									int slashIdx = parse.indexOf('/');

									int range0 = Integer.valueOf(parse.substring(0, dashIdx));
									int range1 = Integer.valueOf(parse.substring(dashIdx + 1, slashIdx));

									current.totalSize = Integer.valueOf(parse.substring(slashIdx + 1));
								}
								else {
									// Without the header the total is unknown. The first buffer
									// read is marked for a hex dump, and a size of 1048576 is
									// assumed.
									problem = true;

									System.out.println("!!! MISSING Content-Range HEADER !!!");
									System.out.println("code = " + returnCode);
									System.out.println("setting range to bytes=" + current.offset + "-"
									                   + ((current.offset + current.chunkSize) - 1));

									Map map = connection.getHeaderFields();
									Iterator it = map.keySet().iterator();

									System.out.println("url = " + url.toExternalForm());

									while (it.hasNext()) {
										String hname = (String) it.next();
										Object value = map.get(hname);
										System.out.println("header = " + hname + " / " + value);
									}

									current.totalSize = 1024 * 1024;

								}
							}
							else {
								// getContentLength() gives -1 when the server sends no length.
								current.totalSize = connection.getContentLength();
							}

							// A chunk size of 0 means the whole resource.
							if (clusterSize == 0L)
								clusterSize = current.totalSize;
						}
						else {
							urlConnection.connect();
							is = urlConnection.getInputStream();
							current.totalSize = urlConnection.getContentLength();
						}

						int r;
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte buffer[] = new byte[4096];

						bytesRead = 0;

						// Reads until end of stream or until a stop is requested. On a stop, the
						// partial data is still stored as the result.
						while ((r = is.read(buffer)) != -1) {
							if (problem) {
								// dump the first bytes of an answer that came without a Content-Range header
								java.lang.String dump;

								dump = ":=:";

								// Dumps at most the first 64 bytes with no separator. A negative
								// byte prints as eight digits, for example fffffff0.
								final int lim = (r < 64) ? r : 64;

								for (int i = 0; i < lim; i++) {
									dump += Integer.toHexString(buffer[i]);
								}

								System.out.println(dump);
								// The dump happens once per request.
								problem = false;
							}

							baos.write(buffer, 0, r);

							bytesRead += r;

							if (isStopRequested())
								break;
						}
						is.close();

						current.dataBuffer = baos.toByteArray();

						// An empty errorText marks a successful download.
						current.errorText = "";

						// simulate a slower line by waiting until the transfer would have ended at the configured speed
						if (AConfiguration.simulatedLineSpeed != 0) {
							int simulatedMillis;

							// Line speed is in bits per second: 100000 bytes at 800000 bit/s gives
							// 1000 ms.
							simulatedMillis = (int) (((long) bytesRead * 8 * 1000) / AConfiguration.simulatedLineSpeed);

							long downloadNanos = (Clock.getInstance().currentNanos() - downloadStartNanos);

							if (simulatedMillis != 0 && simulatedMillis > downloadNanos / 1000000) {
								NetworkManager.sharedMonitor.acquireUninterruptibly();

								long waitStartNanos = Clock.getInstance().currentNanos();

								int maxLatency = simulatedMillis;


								if (AConfiguration.maxServerLatency > 0)
									maxLatency += rand.nextInt(AConfiguration.maxServerLatency);

								long elapsedMillis = (Clock.getInstance().currentNanos() - (waitStartNanos - downloadNanos)) / 1000000;

								// Polls every 2 ms until the time counted from downloadStartNanos reaches
								// simulatedMillis milliseconds.
								while (elapsedMillis < simulatedMillis) {
									sleep(2);
									elapsedMillis = (Clock.getInstance().currentNanos() - (waitStartNanos - downloadNanos)) / 1000000;
								}

								NetworkManager.sharedMonitor.release();

							}
						}
					}
					catch (MalformedURLException e) {
						current.errorText = e.getMessage();

						System.out.println("MalformedURLException for ANetworkWorkerThread " + getName() + ", continuing...");

						e.printStackTrace();
					}
					catch (IOException e) {
						current.errorText = e.getMessage();

						System.out.println("IOException for ANetworkWorkerThread " + getName() + ", continuing...");
						e.printStackTrace();
					}
					catch (Throwable e) {
						System.out.println("BIG BAD EXCEPTION : ANetworkWorkerThread " + getName() + ", continuing...");
						Log.debug("BIG BAD EXCEPTION : " + getName() + " is continuing...", "ANetworkWorkerThread");

						e.printStackTrace();
					}
					finally {
						try {
							if (is != null)
								is.close();
						}
						catch (IOException e) {
						}
					}

					// Elapsed nanoseconds covering connect, read and any simulated wait.
					long timeDiff = (Clock.getInstance().currentNanos() - startNanos);

					if (AConfiguration.sondeEnabled) {
						PerfLog.logDownloadSpeed(getName(), timeDiff, bytesRead, current.key);
					}

					// Passes the elapsed nanoseconds and the byte count to the bandwidth regulator.
					if (AConfiguration.regulateProgressiveClusterSize && CommonsContext.getBandwidthRegulator() != null)
						CommonsContext.getBandwidthRegulator().recordLatency(timeDiff, bytesRead);

					Log.debug(getName() + " ending req " + current.key + " !", "ANetworkWorkerThread");
					// finished is set before current is cleared, so a caller seeing hasRequest()
					// false already finds the result. A result not yet taken is overwritten by the
					// next one.
					finished = current;
					current = null;

				}
				else {
					// Idle polling interval while no request is assigned.
					sleep(10); // nothing to do yet
				}
			}
		}
		catch (InterruptedException interruptedException) {
			// interrupted: the thread ends
		}
		catch (Throwable e) {
			// The thread leaves the loop and ends here; requests still assigned to it are not
			// processed.
			System.out.println("BIG BAD EXCEPTION : ANetworkWorkerThread " + getName() + " is dying...");

			Log.debug("BIG BAD EXCEPTION : " + getName() + " is dying...", "ANetworkWorkerThread");
			// caught into a Throwable in order to catch StackOverflowError and OutOfMemory too

			e.printStackTrace();
		}
		Log.debug(getName() + " is dying...", "ANetworkWorkerThread");
		System.out.println("End of ANetworkWorkerThread " + getName() + "...");
	}
}
