package android.os;

/** Stand-in for the host framework's BinderProxyLogStub. */
public class BinderProxyLogStub {
    public void addProxyErrorLog(String tr) { }

    public void appendFile() { }
}
