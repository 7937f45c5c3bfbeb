package android.view;

/** Stand-in for the host framework's VelocityTrackerStub. */
public class VelocityTrackerStub {

}
