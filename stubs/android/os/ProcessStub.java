package android.os;

/** Stand-in for the host framework's ProcessStub. */
public class ProcessStub {

}
