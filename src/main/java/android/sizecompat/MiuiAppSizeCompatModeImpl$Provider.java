/*
 * Supplies MiuiAppSizeCompatModeImpl to MiuiStubRegistry, either as one shared instance or as a
 * fresh one on each request.
 */
package android.sizecompat;

import com.miui.base.MiuiStubRegistry;

public final class MiuiAppSizeCompatModeImpl$Provider implements MiuiStubRegistry.ImplProvider<MiuiAppSizeCompatModeImpl> {
	@Override
	public MiuiAppSizeCompatModeImpl provideSingleton() {
		return SINGLETON.INSTANCE;
	}

	@Override
	public MiuiAppSizeCompatModeImpl provideNewInstance() {
		return new MiuiAppSizeCompatModeImpl();
	}

	/**
	 * The holder class creates INSTANCE on first access, so provideSingleton returns the same
	 * object every time.
	 */
	public static final class SINGLETON {
		public static final MiuiAppSizeCompatModeImpl INSTANCE = new MiuiAppSizeCompatModeImpl();
	}
}
