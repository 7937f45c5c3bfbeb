package miui.maml;

import android.content.Context;

import miui.maml.data.Variables;

/** Stand-in for the OS markup renderer's screen context (not served): the context, resources and variables of a scene. */
public class ScreenContext {
    public final Context mContext;
    public final ResourceManager mResourceManager;
    public final Variables mVariables = new Variables();

    public ScreenContext(Context context, ResourceLoader loader) {
        this(context, new ResourceManager(loader));
    }

    public ScreenContext(Context context, ResourceManager resourceManager) {
        mContext = context;
        mResourceManager = resourceManager;
    }
}
