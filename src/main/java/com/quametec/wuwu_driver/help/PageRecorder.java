/*
 * Keeps a running item offset: inc adds to it, reset zeroes it, and nextFrom and size both return
 * it.
 */
package com.quametec.wuwu_driver.help;

public class PageRecorder {
    private int start = 0;

    public void inc(int p) {
        start += p;
    }

    public void reset() {
        start = 0;
    }

    public int nextFrom() {
        return start;
    }

    public int size() {
        return start;
    }

    /**
     * Uses PAGE_SIZE from the package-root Constants, not the help one.
     */
    public boolean isFirstPage() {
        return size() < com.quametec.wuwu_driver.Constants.PAGE_SIZE;
    }
}
