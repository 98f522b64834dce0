package com.evtelin.tools;

/**
 * Byte buffer managed as a block. The size is kept after release().
 */
public class ByteBlock extends ManagedBlock {
    private byte[] bytes;
    private final int size;

    /**
     * Wraps the array without copying it.
     */
    public ByteBlock(byte[] data) {
        bytes = data;
        size = data.length;
    }

    public ByteBlock(int size) {
        this(new byte[size]);
    }

    /**
     * Returns null once released.
     */
    public byte[] getBytes() {
        return bytes;
    }

    public int getMemorySize() {
        return size;
    }

    public boolean isReleased() {
        return bytes == null;
    }

    public void release() {
        bytes = null;
    }
}
