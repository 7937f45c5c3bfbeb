package miui.mqsas;

/** Stand-in for the host framework's scout utilities hook (no members are called). */
public interface ScoutUtilsStub {
}
