// Stand-in for the Xiaomi account OAuth SDK (com.xiaomi.account.openauth), which no registry
// serves: the pending answer of an authorization or an open-API call. Sign-in services are not
// rebuilt here, so every answer is that the user cancelled.
package com.xiaomi.account.openauth;

import android.accounts.OperationCanceledException;

import java.io.IOException;

public class XiaomiOAuthFuture<V> {

    XiaomiOAuthFuture() {
    }

    /** Blocks for the answer; here it is always "cancelled". */
    public V getResult() throws OperationCanceledException, IOException, XMAuthericationException {
        throw new OperationCanceledException("Xiaomi sign-in is not available");
    }
}
