/*
 * Registers implementation providers with MiuiStubRegistry by mapping two stub interface names,
 * the mutable permission-controller manager and the clipboard manager, to the provider objects
 * that create their implementations.
 */
package android.content;

import android.permission.MutablePermissionControllerManagerImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ClipboardManagerStub$$
  implements MiuiStubRegistry.ImplProviderManifest
{
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders)
  {
    outProviders.put("android.permission.MutablePermissionControllerManagerStub", new MutablePermissionControllerManagerImpl$Provider());
    outProviders.put("android.content.ClipboardManagerStub", new ClipboardManagerStubImpl$Provider());
  }
}
