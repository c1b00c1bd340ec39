package com.selveno.call_a_com.apiUtils;

/**
 * Receives the response body of a request, on the UI thread.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(String response);
}
