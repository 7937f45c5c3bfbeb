package android.perf;

/** Stand-in for the host framework's PerfXRStub. */
public interface PerfXRStub {

}
