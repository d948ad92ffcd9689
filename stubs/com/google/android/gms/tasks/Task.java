// Stand-in for the Play services task (not served here): an already completed task.
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/** Throws the task's failure, as a failed task's getResult does. */
	public T getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception);
		}
		return result;
	}

	/** The task is already complete, so the listener runs at once. */
	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
