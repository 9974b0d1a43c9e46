package com.google.android.play.core.tasks;

/** Stand-in for Play Core's task, which no registry serves: a finished result or failure. */
public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public boolean isSuccessful() {
        return error == null;
    }

    public T getResult() {
        if (error != null) throw new RuntimeException(error);
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // Called at once here, unlike Play Core's later main-thread call.
        listener.onComplete(this);
        return this;
    }
}
