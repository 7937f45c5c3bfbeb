package android.content;

/** Stand-in for the host framework's ClipboardManagerStub. */
public class ClipboardManagerStub {

}
