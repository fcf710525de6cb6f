/*
 * Receives the purchases found by a query as a single string.
 */
package com.lorsara.sdk.base.callback;

public interface QueryPurchasesCallback {
    void onPurchasesFound(String orderJson);
}
