/*
 * Holds per-view force-dark state for a host View: an allowed flag, a bitmask of dirty and config
 * flags, lazily created keyed tags, and the layout XML name and index. Marking a view's tree dirty
 * propagates upward through ViewGroup ancestors via their own force-dark state objects. The
 * remaining getters read render-node hints and describe the host's class chain and background
 * drawable. setHostView must be called before any method that touches mHostView.
 */
package android.view;

import android.graphics.RenderNodeStubImpl;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.SparseArray;

public class ViewForceDarkStateImpl extends ViewForceDarkStateStub {
    private static final String TAG = "ViewForceDarkState";

    /**
     * Set by markApplyForceDarkConfig; cleanForceDarkViewTreeDirty leaves this bit alone, and only
     * resetForceDarkState clears it.
     */
    static final int FORCE_DARK_APPLY_CONFIG = 1;
    static final int FORCE_DARK_VIEW_TREE_DIRTY = 2;
    static final int FORCE_DARK_VIEW_DIRTY_ROOT = 4;
    /**
     * Value 6: a new or reset state is both tree-dirty and a dirty root, but not apply-config.
     */
    static final int FORCE_DARK_FLAG_DEFAULT = FORCE_DARK_VIEW_TREE_DIRTY | FORCE_DARK_VIEW_DIRTY_ROOT;
    private boolean mForceDarkAllowed = true;
    private SparseArray<Object> mForceDarkKeyedTags;
    private int mForceDarkFlags = FORCE_DARK_FLAG_DEFAULT;
    private View mHostView;
    private String mXmlName;
    private int mXmlIndex = -1;
    private boolean useSoftwareForceDark = false;  //软件方案开关

    public void setHostView(View view) {
        mHostView = view;
    }

    @Override
    public boolean isForceDarkAllowed() {
        return mForceDarkAllowed;
    }

    @Override
    public void setForceDarkAllowed(boolean allowed) {
        mForceDarkAllowed = allowed;
    }

    public void markApplyForceDarkConfig() {
        mForceDarkFlags |= FORCE_DARK_APPLY_CONFIG;
    }

    public boolean isApplyForceDarkConfig() {
        return (mForceDarkFlags & FORCE_DARK_APPLY_CONFIG) != 0;
    }

    @Override
    public void markForceDarkDirtyRoot() {
        mForceDarkFlags |= FORCE_DARK_VIEW_DIRTY_ROOT;
        // A dirty root is always also tree-dirty, and that mark propagates to ancestors.
        markForceDarkViewTreeDirty();
    }

    @Override
    public boolean isForceDarkViewDirtyRoot() {
        return (mForceDarkFlags & FORCE_DARK_VIEW_DIRTY_ROOT) != 0;
    }

    @Override
    public void markForceDarkViewTreeDirty() {
        mForceDarkFlags |= FORCE_DARK_VIEW_TREE_DIRTY;
        // Recurses up through ViewGroup parents, stopping at the first ancestor already tree-dirty
        // or at a parent that is not a ViewGroup.
        if (mHostView.mParent instanceof ViewGroup
                && !((ViewGroup) mHostView.mParent).getForceDarkState().isForceDarkViewTreeDirty()) {
            ((ViewGroup) mHostView.mParent).getForceDarkState().markForceDarkViewTreeDirty();
        }
    }

    @Override
    public void cleanForceDarkViewTreeDirty() {
        // Clears both dirty bits together, so a cleaned view is neither tree-dirty nor a dirty
        // root.
        mForceDarkFlags &= ~FORCE_DARK_VIEW_TREE_DIRTY;
        mForceDarkFlags &= ~FORCE_DARK_VIEW_DIRTY_ROOT;
    }

    @Override
    public boolean isForceDarkViewTreeDirty() {
        return (mForceDarkFlags & FORCE_DARK_VIEW_TREE_DIRTY) != 0;
    }

    public void setForceDarkKeyedTag(int key, Object tag) {
        if (mForceDarkKeyedTags == null) {
            // Created on the first store, with capacity for two keys.
            mForceDarkKeyedTags = new SparseArray<Object>(2);
        }
        mForceDarkKeyedTags.put(key, tag);
    }


    /**
     * Returns null when no tag was ever stored or the key is absent.
     */
    public Object getForceDarkTag(int key) {
        if (mForceDarkKeyedTags != null) {
            return mForceDarkKeyedTags.get(key);
        }
        return null;
    }

    @Override
    public void setLayoutXmlName(String xmlName) {
        // The first non-empty name wins; a null or empty name can still be replaced later.
        if (!TextUtils.isEmpty(mXmlName)) {
            return;
        }
        mXmlName = xmlName;
    }

    @Override
    public String getLayoutXmlName() {
        return mXmlName;
    }

    public void setXmlIndex(int index) {
        // The first index other than -1 wins; later calls are ignored.
        if (mXmlIndex != -1) {
            return;
        }
        mXmlIndex = index;
    }

    @Override
    public int getXmlIndex() {
        return mXmlIndex;
    }

    @Override
    public void resetForceDarkState() {
        // Clears tags and flags but keeps the XML name, index, allowed flag and software switch.
        mForceDarkKeyedTags = null;
        mForceDarkFlags = FORCE_DARK_FLAG_DEFAULT;
        if (mHostView.mRenderNode != null) {
            // The usage hint is reset only when a render node exists.
            mHostView.mRenderNode.setUsageHint(0);
        }
    }

    @Override
    public int getUsageHint() {
        // Requires a render node whose stub is a RenderNodeStubImpl, as do the two getters below.
        RenderNodeStubImpl impl = (RenderNodeStubImpl) mHostView.mRenderNode.getRenderNodeStub();
        return impl.getUsageHint();
    }

    @Override
    public int getForceDarkUsageHint(){
        RenderNodeStubImpl impl = (RenderNodeStubImpl) mHostView.mRenderNode.getRenderNodeStub();
        return impl.getForceDarkUsageHint();
    }

    public boolean hasText(){
        RenderNodeStubImpl impl = (RenderNodeStubImpl) mHostView.mRenderNode.getRenderNodeStub();
        return impl.hasText();
    }

    @Override
    public String getViewClass(){
        // Builds the chain from the concrete class upward, excluding Object; for TextView the
        // result is android.widget.TextView|android.view.View.
        String mViewClass = mHostView.getClass().getName();
        Class<?> superClass = mHostView.getClass().getSuperclass();
        while (superClass != Object.class) {
            mViewClass += "|" + superClass.getName();
            superClass = superClass.getSuperclass();
        }
        return mViewClass;
    }

    @Override
    public String getBackgroundDrawableName(){
        Drawable backgroundDrawable = mHostView.getBackground();
        if (backgroundDrawable == null){
            // Returns an empty string, not null, when there is no background.
            return "";
        }
        return backgroundDrawable.getClass().getName();
    }

    @Override
    public String getBackgroundBitmapPalette(){
        Drawable backgroundDrawable = mHostView.getBackground();
        if (backgroundDrawable == null){
            return "";
        }
        return getBitmapPalette(backgroundDrawable);
    }

    // Describes the bitmap palette of the drawable: 0 unknown, 1 light, 2 dark.
    public String getBitmapPalette(Drawable drawable){
        // Stays -1 for a drawable that is neither a BitmapDrawable nor a StateListDrawable
        // currently showing one, or whose bitmap is null; that case returns the string -1.
        int lastPixelColor = -1;
        if (drawable instanceof BitmapDrawable) {
            if(((BitmapDrawable) drawable).getBitmap() != null){
                lastPixelColor = ((BitmapDrawable) drawable).getBitmap().palette();
            }
        }else if (drawable instanceof StateListDrawable){
            // Only the drawable for the current state is inspected.
            Drawable currentDrawable = ((StateListDrawable) drawable).getCurrent();
            if (currentDrawable != null && (currentDrawable instanceof BitmapDrawable) && ((BitmapDrawable) currentDrawable).getBitmap() != null){
                lastPixelColor = ((BitmapDrawable) currentDrawable).getBitmap().palette();
            }
        }
        switch (lastPixelColor){
            case 1:
                return "Light";
            case 2:
                return "Dark";
            case 0:
                return "Unknown";
            default:
                // Any other palette value is returned as its decimal text.
                return Integer.toString(lastPixelColor);
        }
    }

    @Override
    public boolean isBackgroundLoadedFromResources(){
        Drawable backgroundDrawable = mHostView.getBackground();
        if (backgroundDrawable == null) {
            return false;
        }
        // Delegates the check to the ForceDarkHelperStubImpl singleton; a view with no background
        // gives false.
        return ForceDarkHelperStubImpl.getInstance().isLoadedFromResources(backgroundDrawable);
    }

    public boolean isUseSoftwareForceDark() {
        return useSoftwareForceDark;
    }

    public void setUseSoftwareForceDark(boolean useSoftwareForceDark) {
        this.useSoftwareForceDark = useSoftwareForceDark;
    }
}
