package android.perf;

/** Stand-in for the host framework's PerfMTKStub. */
public interface PerfMTKStub {

}
