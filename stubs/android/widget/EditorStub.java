package android.widget;

/** Stand-in for the host framework's EditorStub. */
public interface EditorStub {

}
