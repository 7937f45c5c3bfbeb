package android.view;

/** Stand-in for the host framework's PreRenderScrollOptimizerStub. */
public interface PreRenderScrollOptimizerStub {

}
