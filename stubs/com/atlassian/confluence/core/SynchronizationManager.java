// Stand-in for Confluence: no transactions here, so the task runs at once.
package com.atlassian.confluence.core;

public class SynchronizationManager {

    public void runOnSuccessfulCommit(Runnable task) {
        task.run();
    }
}
