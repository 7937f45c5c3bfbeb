package android.os;

/** Stand-in for the host framework's VibratorStub. */
public interface VibratorStub {

}
