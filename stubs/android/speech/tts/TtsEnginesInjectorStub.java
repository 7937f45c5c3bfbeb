package android.speech.tts;

import com.miui.base.MiuiStubUtil;

/** Stand-in for the OS hook TtsEnginesInjectorStub: the default does nothing; a registered implementation takes over. */
public class TtsEnginesInjectorStub {

    public static TtsEnginesInjectorStub newInstance() {
        return MiuiStubUtil.getInstance(TtsEnginesInjectorStub.class);
    }
}
