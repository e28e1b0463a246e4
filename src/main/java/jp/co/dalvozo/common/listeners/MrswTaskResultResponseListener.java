package jp.co.dalvozo.common.listeners;

/**
 * Interface definition for a callback to be invoked when an asynchronous task is completed.
 *
 */
public interface MrswTaskResultResponseListener {
    /**
     * Called when an asynchronous task is completed.
     *
     * @param result  The result of asynchronous task
     */
    void onFinish(boolean result);
}
