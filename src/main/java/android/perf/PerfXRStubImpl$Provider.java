/*
 * Supplies PerfXRStubImpl objects to MiuiStubRegistry. provideSingleton returns one shared
 * instance, built when the nested SINGLETON class is first used, and provideNewInstance builds a
 * fresh one on each call.
 */
package android.perf;

import com.miui.base.MiuiStubRegistry;

public final class PerfXRStubImpl$Provider implements MiuiStubRegistry.ImplProvider<PerfXRStubImpl> {

	
	@Override
	public PerfXRStubImpl provideSingleton(){
		return SINGLETON.INSTANCE;
	}

	@Override
	public PerfXRStubImpl provideNewInstance(){
		return new PerfXRStubImpl();
	}

	public static final class SINGLETON {
		public static final PerfXRStubImpl INSTANCE = new PerfXRStubImpl();
	}
}
