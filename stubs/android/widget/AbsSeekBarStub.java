package android.widget;

/** Stand-in for the host framework's seek bar hook (no members are called). */
public interface AbsSeekBarStub {
}
