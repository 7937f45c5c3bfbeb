package android.widget;

/** Stand-in for the host framework's FlingAnimationStub. */
public interface FlingAnimationStub {
    int getFlingFlag();

    boolean isOptimizeEnable();
}
