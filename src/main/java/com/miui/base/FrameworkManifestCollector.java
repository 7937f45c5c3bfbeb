/*
 * Fills a list the caller passes in with one newly constructed object for each of a fixed set of
 * classes whose names end in $$, in the order written. MiuiFrameworkRouter refers to this class
 * only through a fully qualified name string passed to MiuiStubRegistry.batchInit, so renaming or
 * moving it means updating that string too.
 */
package com.miui.base;

import java.util.List;

public class FrameworkManifestCollector {

    /**
     * The list is raw, so nothing checks element types, and each call appends a fresh set: calling
     * it twice leaves two objects of each class. A null list throws NullPointerException at the
     * first add. Each constructor runs as its line is reached, so if one throws, the entries added
     * before it stay in the list and none after it are added.
     */
    public static void collectManifests(List stubs) {
        // The order of these adds is the order the objects appear in the list; a new entry goes
        // wherever it should be placed relative to the others.
        stubs.add(new android.accounts.AccountManagerStub$$());
        stubs.add(new android.app.MiuiFrameworkStub$$());
        stubs.add(new android.app.MiuiWifiManagerServiceRegistryStub$$());
        stubs.add(new android.app.servertransaction.BoundsCompatStub$$());
        stubs.add(new android.appcompat.ApplicationCompatUtilsStub$$());
        stubs.add(new android.content.ClipboardManagerStub$$());
        stubs.add(new android.downscale.MiuiDownscaleStub$$());
        stubs.add(new android.graphics.FontManagerStub$$());
        stubs.add(new android.inputmethodservice.InputMethodServiceStub$$());
        stubs.add(new android.media.RingtoneManagerStub$$());
        stubs.add(new android.memory.MiuiSnapshotStub$$());
        stubs.add(new android.mtp.MiuiMtpDatabaseStub$$());
        stubs.add(new android.perf.PerfStub$$());
        stubs.add(new android.server.wallpaper.WallpaperCropperStub$$());
        stubs.add(new android.speech.tts.TtsEnginesInjectorStub$$());
        stubs.add(new android.view.ArtChoreographerMonitor$$());
        stubs.add(new android.view.ForceDarkHelperStub$$());
        stubs.add(new android.view.MediaViewStateChangeHandlerStub$$());
        stubs.add(new android.view.SurfaceControlStub$$());
        stubs.add(new android.view.animation.TranslateAnimationStub$$());
        stubs.add(new android.widget.EditTextStub$$());
        stubs.add(new android.window.MiSightHelperStub$$());
        stubs.add(new com.android.internal.app.ResolverActivityStub$$());
        stubs.add(new com.android.internal.os.ZygoteConfigStub$$());
        stubs.add(new com.android.internal.os.ZygoteConnectionProcessStub$$());
        stubs.add(new com.android.internal.pm.parsing.pkg.RustPackageStub$$());
        stubs.add(new com.android.internal.policy.PhoneWindowStub$$());
        stubs.add(new com.android.server.ssru.ResourceBudgetManagerStub$$());
        stubs.add(new com.miui.enterprise.EnterpriseManagerStub$$());
        stubs.add(new com.miui.misight.MiSightStub$$());
        stubs.add(new com.miui.xspace.XSpaceManagerStub$$());
        stubs.add(new com.xiaomi.aiinput.AIInputTextStub$$());
        stubs.add(new com.xiaomi.freeform.MiuiFreeformStub$$());
        stubs.add(new com.xiaomi.mirror.MiuiMirrorStub$$());
        stubs.add(new com.xiaomi.miuix.MiuiAstcModeHelperStub$$());
        stubs.add(new com.xiaomi.screenprojection.IMiuiScreenProjectionStub$$());
        stubs.add(new com.xiaomi.vkmode.MiuiForceVkHelperStub$$());
        stubs.add(new miui.content.res.IconCustomizerStub$$());
        stubs.add(new miui.freedrag.MiuiDragDropStub$$());
        stubs.add(new miui.smartpower.SmartPowerManagerStub$$());
        // This last add ends the set; with all constructors succeeding the list grows by 41
        // entries.
        stubs.add(new miui.turbosched.TurboSchedMonitorStub$$());
    }
}
