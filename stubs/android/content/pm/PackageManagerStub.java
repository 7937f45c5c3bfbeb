package android.content.pm;

import com.miui.base.MiuiStubUtil;
import android.content.Context;

/** Stand-in for the host framework's PackageManagerStub. */
public class PackageManagerStub {
    public boolean isOptimizationMode() { return false; }

    public String getOneTimeManagerPackageName(Context context) { return null; }

    public static PackageManagerStub get() {
        return MiuiStubUtil.getInstance(PackageManagerStub.class);
    }
}
