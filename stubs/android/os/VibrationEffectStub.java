package android.os;

/** Stand-in for the host framework's VibrationEffectStub. */
public interface VibrationEffectStub {
    VibrationEffect get(Object uri, Object context);
}
