package jp.co.dalvozo.common.listeners;

/**
 * Interface definition for a callback to be invoked when an asynchronous task is completed.
 *
 */
public interface MrswTaskStringResponseListener {
    /**
     * Called when an asynchronous task is completed.
     *
     * @param output  The string result of asynchronous task
     */
    void onFinish(String output);
}
