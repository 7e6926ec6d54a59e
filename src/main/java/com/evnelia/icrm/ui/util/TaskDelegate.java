/*
 * Callback contract that tells an implementing class, through onTaskComplete, that some task has
 * finished.
 */
package com.evnelia.icrm.ui.util;

public interface TaskDelegate {
    public void onTaskComplete();
}
