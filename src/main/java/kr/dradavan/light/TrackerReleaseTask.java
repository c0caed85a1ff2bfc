/*
 * A Runnable that releases the given FreezeTracker's tone generator, and later runs do nothing
 * more.
 */
package kr.dradavan.light;

// Frees the sound effect player

class TrackerReleaseTask implements Runnable {
    private final FreezeTracker tracker;

    TrackerReleaseTask(FreezeTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.release();
    }
}
