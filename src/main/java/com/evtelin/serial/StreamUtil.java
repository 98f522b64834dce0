/*
 * Reads an input stream to its end into a byte array, copying 4096 bytes at a time, and returns
 * null after printing the trace on an IOException.
 */
package com.evtelin.serial;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtil
{
    public static byte[] readBytes(InputStream input)
    {
        byte[] buff = null;

        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096]; // Adjust if you want

            int bytesRead;

            // Only bytesRead bytes are copied, since a read may fill only part of the buffer.
            while ((bytesRead = input.read(buffer)) != -1)
            {
                bos.write(buffer, 0, bytesRead);
            }

            buff = bos.toByteArray();
        }
        catch(UnsupportedEncodingException e) { e.printStackTrace(); return null; }
        catch(IOException e) { e.printStackTrace(); return null; }

        return buff;
    }
}
