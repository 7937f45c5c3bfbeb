package androidx.lifecycle;

/** Stand-in for the androidx lifecycle Observer (not served): hears new values of a LiveData. */
public interface Observer<T> {
    void onChanged(T t);
}
