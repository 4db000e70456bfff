// Stand-in for the old atlassian-util-concurrent: hands on to the served one.
package com.atlassian.util.concurrent;

import java.util.concurrent.ThreadFactory;

public class ThreadFactories {

    public static ThreadFactory namedThreadFactory(String name) {
        return io.atlassian.util.concurrent.ThreadFactories.namedThreadFactory(name);
    }
}
