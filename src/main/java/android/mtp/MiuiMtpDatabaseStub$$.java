/*
 * Supplies the stub registry with the provider that creates the MTP database stub implementation.
 */
package android.mtp;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class MiuiMtpDatabaseStub$$ implements MiuiStubRegistry.ImplProviderManifest {
   public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
      // Keyed by the stub's fully qualified class name.
      outProviders.put("android.mtp.MiuiMtpDatabaseStub", new MiuiMtpDatabaseImpl$Provider());
   }
}
