/*
 * Fills the registry's map with providers for three stub class names: DecorViewStub,
 * TransitionAnimationStub and PhoneWindowStub. The registry then uses these providers to obtain
 * each stub's implementation.
 */
package com.android.internal.policy;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class PhoneWindowStub$$ implements MiuiStubRegistry.ImplProviderManifest {
    @Override
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outAllProviders) {
        outAllProviders.put("com.android.internal.policy.DecorViewStub", new DecorViewStubImpl$Provider());
        outAllProviders.put("com.android.internal.policy.TransitionAnimationStub", new TransitionAnimationStubImpl$Provider());
        outAllProviders.put("com.android.internal.policy.PhoneWindowStub", new PhoneWindowStubImpl$Provider());
    }
}
