// Stand-in for Confluence's SynchronizationManager: no transactions here, so it runs at once.
package com.atlassian.confluence.core;

public class SynchronizationManager {

    public void runOnSuccessfulCommit(Runnable task) {
        task.run();
    }
}
