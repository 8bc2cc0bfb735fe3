/*
 * Callback with no arguments, run once some piece of work has finished.
 */
package com.ixvilia.widget;

public interface DoneCallback {
    void onDone();
}
