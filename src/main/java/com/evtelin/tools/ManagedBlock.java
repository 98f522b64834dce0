package com.evtelin.tools;

/**
 * Block of memory whose data may be freed under memory pressure. beginAccess/lock pin it while in
 * use; a pinned or released block is not releasable.
 */
public abstract class ManagedBlock {
    private int accessCount = 0;
    private boolean releaseAllowed = true;

    public abstract int getMemorySize();

    public abstract boolean isReleased();

    public abstract void release();

    public synchronized void beginAccess() {
        accessCount++;
    }

    /**
     * An endAccess without a matching beginAccess leaves the count at zero.
     */
    public synchronized void endAccess() {
        if (accessCount > 0)
            accessCount--;
    }

    /**
     * Books the block against the garbage collection of the pool, like beginAccess.
     */
    public void lock() {
        beginAccess();
    }

    public void unlock() {
        endAccess();
    }

    public synchronized boolean isReleasable() {
        return releaseAllowed && accessCount == 0 && !isReleased();
    }

    public synchronized void allowRelease() {
        releaseAllowed = true;
    }

    /**
     * Leaves the bitmap pool and frees the data.
     */
    public void releaseFromPool() {
        if (CommonsContext.getBitmapPool() != null)
            CommonsContext.getBitmapPool().unregister(this);
        release();
    }

    public void dispose() {
        releaseFromPool();
    }

    /**
     * Draws the block's content; a block with nothing to show draws nothing.
     */
    public void drawTo(RenderContext rc) {
    }
}
