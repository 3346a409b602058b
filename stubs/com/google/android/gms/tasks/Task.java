// Stand-in for Play services' Task (not served here): an already finished result or failure whose
// listeners are posted to the main looper, as the real one delivers them.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Task<T> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final T result;
    private final Exception exception;
    private long readyAt;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> succeeded(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    /** This task, finishing ms milliseconds from now: its listeners run then. */
    public Task<T> after(long ms) {
        readyAt = SystemClock.uptimeMillis() + ms;
        return this;
    }

    private void post(Runnable listener) {
        MAIN.postAtTime(listener, Math.max(readyAt, SystemClock.uptimeMillis()));
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (exception == null) {
            post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            post(() -> listener.onFailure(exception));
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        post(() -> listener.onComplete(this));
        return this;
    }
}
