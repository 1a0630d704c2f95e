/*
 * Listener the file tasks notify at start, with progress text, and on completion.
 */
package com.norbelia.common.io;

public interface IOperationEvent {
    public void onPreExecute();

    public void onProgressUpdate(String value);

    public void onPostExecute(TaskResult result);
}
