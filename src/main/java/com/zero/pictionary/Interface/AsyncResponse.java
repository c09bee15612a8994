/*
 * Declares a single no-argument callback, processFinished, which carries no result data.
 */
package com.zero.pictionary.Interface;

public interface AsyncResponse {
    void processFinished();
}
