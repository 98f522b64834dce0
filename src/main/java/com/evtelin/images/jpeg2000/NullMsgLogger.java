package com.evtelin.images.jpeg2000;

import jj2000.j2k.util.MsgLogger;

/**
 * Disable error console logging for JPEG2000 codec
 *
 */
public class NullMsgLogger implements MsgLogger {

    /**
     * All three methods do nothing, so codec messages are dropped.
     */
    @Override
	public void printmsg(int severity, String msg) {
    }
    @Override
	public void println(String str, int ind, int wrapind) {

    }
    @Override
	public void flush() {
    }

}
