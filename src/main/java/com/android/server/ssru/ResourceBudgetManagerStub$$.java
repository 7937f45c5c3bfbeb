/*
 * Registers a single provider with MiuiStubRegistry by adding a new
 * ResourceBudgetManagerImpl$Provider to the caller's map under the key
 * android.app.ssru.ResourceBudgetManagerStub.
 */
package com.android.server.ssru;

import android.app.ssru.ResourceBudgetManagerImpl$Provider;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class ResourceBudgetManagerStub$$ implements MiuiStubRegistry.ImplProviderManifest {
  public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
    outProviders.put("android.app.ssru.ResourceBudgetManagerStub", new ResourceBudgetManagerImpl$Provider());
  }
}
