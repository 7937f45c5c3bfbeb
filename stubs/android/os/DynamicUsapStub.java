package android.os;

/** Stand-in for the host framework's DynamicUsapStub. */
public class DynamicUsapStub {

}
