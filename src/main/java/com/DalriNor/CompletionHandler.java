/*
 * Callback that reports whether an asynchronous operation succeeded or failed.
 */
package com.DalriNor;

interface CompletionHandler {
    void handle(boolean success);
}
