package android.inputmethodservice;

/** Stand-in for the host framework's InputMethodServiceStub. */
public interface InputMethodServiceStub {

}
