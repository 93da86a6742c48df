/*
 * Callback that reports once, through done, whether an operation succeeded.
 */
package com.norvelin.skysafari;

public interface CompletionHandler {
    public void done(boolean success);
}
