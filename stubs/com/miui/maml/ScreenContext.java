package com.miui.maml;

import android.content.Context;

import com.miui.maml.data.Variables;
import com.miui.maml.elements.ScreenElementFactory;

/** Stand-in for the markup renderer's screen context (not served): the context, resources, variables and element factory of a scene. */
public class ScreenContext {
    public final Context mContext;
    public final ResourceManager mResourceManager;
    public final Variables mVariables = new Variables();
    public final ScreenElementFactory mFactory;

    public ScreenContext(Context context, ResourceLoader loader) {
        this(context, loader, new ScreenElementFactory());
    }

    public ScreenContext(Context context, ResourceLoader loader, ScreenElementFactory factory) {
        this(context, new ResourceManager(loader), factory);
    }

    public ScreenContext(Context context, ResourceManager resourceManager) {
        this(context, resourceManager, new ScreenElementFactory());
    }

    private ScreenContext(Context context, ResourceManager resourceManager, ScreenElementFactory factory) {
        mContext = context;
        mResourceManager = resourceManager;
        mFactory = factory;
    }
}
