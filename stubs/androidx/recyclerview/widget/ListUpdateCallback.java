package androidx.recyclerview.widget;

/** Stand-in for the androidx ListUpdateCallback (not served): hears the updates of a list diff. */
public interface ListUpdateCallback {
    void onInserted(int position, int count);

    void onRemoved(int position, int count);

    void onMoved(int fromPosition, int toPosition);

    void onChanged(int position, int count, Object payload);
}
