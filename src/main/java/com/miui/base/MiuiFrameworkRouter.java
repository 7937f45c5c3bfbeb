/*
 * Runs the start-up sequence for the stub types. The registry is filled first, through one batch
 * call plus a few individual registrations, and only then is each stub's accessor called once. The
 * accessors' return values are thrown away, so every call is made only for the work it does on
 * first use.
 */
package com.miui.base;

import android.accounts.AccountManagerStub;
import android.app.MiuiFrameworkStub;
import android.app.servertransaction.BoundsCompatStub;
import android.appcompat.ApplicationCompatUtilsStub;
import android.graphics.FontManagerStub;
import android.hovermode.MiuiHoverModeStub;
import android.magicpointer.MiuiMagicPointerStub;
import android.media.RingtoneManagerStub;
import android.memory.MiuiSnapshotStub;
import android.perf.PerfStub;
import android.powerconsumption.MiuiDrawableStub;
import android.speech.tts.TtsEnginesInjectorStub;
import android.widget.EditTextStub;

import com.android.internal.app.ResolverActivityStub;
import com.android.internal.policy.PhoneWindowStub;
import com.miui.autoui.MIUIAutoUIStub;
import com.miui.enterprise.RestrictionsHelper;
import com.miui.misight.MiSightStub;
import com.miui.xspace.XSpaceManagerStub;
import com.xiaomi.mirror.MiuiMirrorStub;
import com.xiaomi.screenprojection.IMiuiScreenProjectionStub;

import miui.content.res.IconCustomizerStub;

public class MiuiFrameworkRouter {

    /**
     * 收集 Stub 清单并初始化各 Stub
     */
    public static void init() {
        // Must stay first, so the registrations made here are in place before any of the accessor
        // calls below runs.
        collectManifests();

        // None of these results is kept; adding a new stub here means calling whichever static
        // accessor that stub provides.
        MiuiFrameworkStub.init();
        AccountManagerStub.getInstance();
        ApplicationCompatUtilsStub.get();
        FontManagerStub.get();
        IconCustomizerStub.getIns();
        MiuiHoverModeStub.get();
        IMiuiScreenProjectionStub.getInstance();
        MiuiMagicPointerStub.get();
        MiuiDrawableStub.getInstance();
        MiuiMirrorStub.getInstance();
        PhoneWindowStub.getInstance();
        RestrictionsHelper.init();
        RingtoneManagerStub.get();
        TtsEnginesInjectorStub.newInstance();
        XSpaceManagerStub.getInstance();
        PerfStub.newInstance();
        MIUIAutoUIStub.getInstance();
        MiSightStub.get();
        EditTextStub.newInstance();
        ResolverActivityStub.getInstance();

        // These two calls come after every other accessor, so anything they rely on from the calls
        // above has already run.
        BoundsCompatStub.get();
        MiuiSnapshotStub.getInstance();
    }

    /**
     * The batch call passes this class's own loader, so the collector class must be reachable
     * through it. The explicit init calls then add stubs that the collector's list does not
     * construct.
     */
    private static void collectManifests() {
        // 通过 FrameworkManifestCollector 批量收集
        MiuiStubRegistry.batchInit("com.miui.base.FrameworkManifestCollector", MiuiFrameworkRouter.class.getClassLoader());

        // 初始化特定的Stub
        MiuiStubRegistry.init(MIUIAutoUIStub.class, true);
        // The same true flag is passed as for the call above; keep the two consistent unless the
        // registry's meaning of it is checked.
        MiuiStubRegistry.init(MiuiHoverModeStub.class, true);
        // The magic pointer stub is registered only when support is reported. Its accessor in
        // init() is still called either way.
        if (MiuiMagicPointerStub.isSupportMagicPointer())
            MiuiStubRegistry.init(MiuiMagicPointerStub.class, true);
    }
}
