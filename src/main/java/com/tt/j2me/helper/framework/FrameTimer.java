/*
 * Measures the milliseconds between calls to tick and counts the ticks that fall within each
 * elapsed second.
 */
package com.tt.j2me.helper.framework;

public final class FrameTimer {
    private int delta = 0;
    private int accumulated = 0;

    private long now = 0, last = 0;

    private int frames = 0;

    public final void tick() {
        last = now;
        now = System.currentTimeMillis();

        // now starts at 0, so the delta from the very first tick is the whole current time in
        // milliseconds.
        delta = (int) (now - last);
        accumulated += delta;

        ++frames;

        if (accumulated >= 1000) {
            // Subtracting 1000 keeps the overshoot: an accumulated 1030 ms leaves 30 toward the
            // next second.
            accumulated -= 1000;
            frames = 0;
        }
    }

    public final int getDelta() {
        return delta;
    }
}
