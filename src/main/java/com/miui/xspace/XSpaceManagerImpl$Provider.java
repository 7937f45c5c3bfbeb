package com.miui.xspace;

import com.miui.base.MiuiStubRegistry;

/**
 * Gives out either one shared XSpaceManagerImpl, created lazily through the holder class,
 * or a new one on each call.
 */
public final class XSpaceManagerImpl$Provider implements MiuiStubRegistry.ImplProvider<XSpaceManagerImpl> {

    @Override
    public XSpaceManagerImpl provideSingleton() {
        return SINGLETON.INSTANCE;
    }

    @Override
    public XSpaceManagerImpl provideNewInstance() {
        return new XSpaceManagerImpl();
    }

    public static final class SINGLETON {
        public static final XSpaceManagerImpl INSTANCE = new XSpaceManagerImpl();
    }
}
