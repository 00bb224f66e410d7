/*
 * Callback interface that receives a single error message through onError.
 */
package com.lanvotro.instrument;

public interface CriticalErrorListener {
    void onError(String message);
}
