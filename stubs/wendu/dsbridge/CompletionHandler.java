package wendu.dsbridge;

/**
 * Stand-in for the DSBridge library's CompletionHandler (wendu.dsbridge): the handle through which
 * a native method answers an asynchronous JavaScript call; the page (or a test) supplies it.
 */
public interface CompletionHandler<T> {
    /** Answers the call with a value and ends it. */
    void complete(T retValue);

    /** Ends the call with no value. */
    void complete();

    /** Sends a value and keeps the call open. */
    void setProgressData(T value);
}
