package android.widget;

/**
 * Seek bar hook registered for AbsSeekBarStub; the framework calls no member of it.
 */
public class AbsSeekBarImpl implements AbsSeekBarStub {
}
