// Stand-in for SAL: no transactions here.
package com.atlassian.sal.api.transaction;

import java.util.function.Supplier;

public class TransactionTemplate {

    public <T> T execute(Supplier<T> callback) {
        return callback.get();
    }
}
