package callback;

/**
 * The answer of a request, delivered on the main thread.
 */
public interface RequestCallback<T> {
    void onSuccess(boolean isGlobalMsg, T result);

    void onError(String message);
}
