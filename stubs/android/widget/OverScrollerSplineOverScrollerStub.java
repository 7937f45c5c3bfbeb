package android.widget;

/** Stand-in for the host framework's OverScrollerSplineOverScrollerStub. */
public interface OverScrollerSplineOverScrollerStub {

}
