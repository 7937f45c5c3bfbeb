package miui.process;

import android.os.IInterface;

/** Stand-in for the host framework's process manager binder interface. */
public interface IProcessManager extends IInterface {
}
