package com.evtelin.tools;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Memory budget for the bitmaps. Registered blocks are kept oldest first; when room is needed the
 * releasable ones are freed in that order.
 */
public class BitmapPool {
    private final long budget;
    private long used = 0;
    private final LinkedList<ManagedBlock> blocks = new LinkedList<ManagedBlock>();

    public BitmapPool(long budget) {
        this.budget = budget;
    }

    /**
     * Makes room for an allocation of the given size.
     */
    public synchronized void reserve(int bytes) {
        freeUntil(budget - bytes);
    }

    public synchronized void register(ManagedBlock block) {
        if (!blocks.contains(block)) {
            blocks.add(block);
            used += block.getMemorySize();
            if (AConfiguration.sondeEnabled)
                PerfLog.logCacheBitmap(used, Clock.getInstance().currentNanos());
        }
    }

    public synchronized void unregister(ManagedBlock block) {
        if (blocks.remove(block))
            used -= block.getMemorySize();
    }

    /**
     * In an emergency frees every releasable block, otherwise only what exceeds the budget.
     */
    public synchronized void collectGarbage(boolean emergency) {
        freeUntil(emergency ? 0 : budget);
    }

    public synchronized void trimTo(int bytes) {
        freeUntil(bytes);
    }

    public synchronized void freeBitmaps(int bytes) {
        freeUntil(bytes);
    }

    /**
     * Frees releasable blocks, oldest first, until at most target bytes are in use. Blocks already
     * released elsewhere are dropped on the way.
     */
    private void freeUntil(long target) {
        Iterator<ManagedBlock> it = blocks.iterator();
        while (used > target && it.hasNext()) {
            ManagedBlock block = it.next();
            synchronized (block) {
                if (block.isReleasable())
                    block.release();
                if (!block.isReleased())
                    continue;
            }
            it.remove();
            used -= block.getMemorySize();
        }
        if (AConfiguration.sondeEnabled)
            PerfLog.logCacheBitmap(used, Clock.getInstance().currentNanos());
    }
}
