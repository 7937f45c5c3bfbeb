package miui.smartpower;

/** Stand-in for the host framework's SmartPowerManagerStub. */
public interface SmartPowerManagerStub {

}
