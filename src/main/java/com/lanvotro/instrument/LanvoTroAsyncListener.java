/*
 * Callback interface that receives an asynchronous result as an untyped Object.
 */
package com.lanvotro.instrument;

public interface LanvoTroAsyncListener {
    void onResult(Object result);
}
