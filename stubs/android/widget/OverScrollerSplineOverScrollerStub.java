package android.widget;

/** Stand-in for the host framework's OverScrollerSplineOverScrollerStub. */
public interface OverScrollerSplineOverScrollerStub {
    /** What an optimised scroller update found: whether it applied, and the new velocity and position. */
    class UpdateOptimizeResult {
        public boolean isUpdate;
        public boolean isVelocityAndPositionValid;
        public float currVelocity;
        public int currentPosition;

        @Override
        public String toString() {
            return "UpdateOptimizeResult{isUpdate=" + isUpdate + ", valid=" + isVelocityAndPositionValid
                    + ", velocity=" + currVelocity + ", position=" + currentPosition + "}";
        }
    }
}
