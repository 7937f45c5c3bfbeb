/*
 * Registers implementation providers for the widget stub interfaces, each keyed by the interface's
 * fully qualified name.
 */
package android.widget;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class EditTextStub$$ implements MiuiStubRegistry.ImplProviderManifest {
  @Override
  @SuppressWarnings("unchecked")
  public final void collectImplProviders(
      Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    // Each entry maps a stub interface name to a new provider of its implementation. Twelve are
    // added, and any key already in outProviders is overwritten, as Map.put does.
    outProviders.put("android.widget.PopupWindowStub", new PopupWindowStubImpl$Provider());
    outProviders.put("android.widget.OverScrollerSplineOverScrollerStub", new OverScrollerSplineOverScrollerStubImpl$Provider());
    outProviders.put("android.widget.TextViewStub", new TextViewImpl$Provider());
    outProviders.put("android.widget.AbsListViewStub", new AbsListViewStubImpl$Provider());
    outProviders.put("android.widget.ToastStub", new ToastStubImpl$Provider());
    outProviders.put("android.widget.EditTextStub", new EditTextStubImpl$Provider());
    outProviders.put("android.widget.EditorStub", new EditorStubImpl$Provider());
    outProviders.put("android.widget.TextViewOnReceiveContentListenerStub", new TextViewOnReceiveContentListenerStubImpl$Provider());
    outProviders.put("android.widget.CompoundButtonStub", new CompoundButtonImpl$Provider());
    outProviders.put("android.widget.ClipboardAlertDialogStub", new ClipboardAlertDialogStubImpl$Provider());
    outProviders.put("android.widget.FlingAnimationStub", new FlingAnimationStubImpl$Provider());
    outProviders.put("android.widget.AbsSeekBarStub", new AbsSeekBarImpl$Provider());
  }
}
