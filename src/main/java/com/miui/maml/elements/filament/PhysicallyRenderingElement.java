/*
 * Wraps a PBR model in a view-backed screen element: construction builds a SurfaceView or
 * TextureView from the viewType attribute and one model from a Cust or Gltf child. The lifecycle
 * calls init, pause, resume and finish run the superclass first and then forward to the model, and
 * each tick renders the model with the current time. The model receives the view in init, so load
 * must have run before init.
 */
package com.miui.maml.elements.filament;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.miui.maml.ScreenElementRoot;
import com.miui.maml.data.Expression;
import com.miui.maml.util.Utils;

import org.w3c.dom.Element;

public class PhysicallyRenderingElement extends PhysicallyBasedRenderingElement implements PhysicallyBasedRenderingElement.IPbrCreator {
    private static final String TAG_CUST = "Cust";
    private static final String TAG_GLTF = "Gltf";
    private static final String VIEW_TYPE_SURFACE = "surface";
    private static final String VIEW_TYPE_TEXTURE = "texture";
    /**
     * Only children with these tags reach the traversal listener in load.
     */
    private static final String[] TAGS = {TAG_CUST, TAG_GLTF};

    private PbrModel mModel;
    private View mView;
    private String mViewType;

    public PhysicallyRenderingElement(Element ele, ScreenElementRoot root) {
        super(ele, root);
        // Runs after the superclass constructor, so the view and model exist before any init call.
        load(ele, root);
    }

    @Override
    public void init() {
        super.init();
        // The model stays null when neither tag is present, so every hook checks it.
        if (mModel != null) {
            mModel.init(mView);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (mModel != null) {
           mModel.finish();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mModel != null) {
            mModel.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (mModel != null) {
            mModel.resume();
        }
    }

    @Override
    public void updateUniform(String name, String shaderName, boolean fragmentShader, Expression[] datas) {
        // Only Cust models take shader uniforms; with a Gltf model or no model the call is
        // ignored.
        if (mModel == null || !(mModel instanceof PbrCust)) {
            return;
        }
        ((PbrCust)mModel).updateUniform(name, shaderName, fragmentShader, datas);
    }

    @Override
    protected void doTick(long currentTime) {
        super.doTick(currentTime);
        if (mModel != null) {
            // Renders after the superclass tick, using the same tick time.
            mModel.render(currentTime);
        }
    }

    @Override
    protected View getView() {
        return mView;
    }

    private void load(Element ele, ScreenElementRoot root) {
        if (mView == null) {
            mViewType = ele.getAttribute("viewType");
            // Any other value, including an empty or missing attribute, gives a TextureView.
            if (VIEW_TYPE_SURFACE.equals(mViewType)) {
                mView = new SurfaceView(root.getContext().mContext);
            } else {
                // default to use TextureView
                mView = new TextureView(root.getContext().mContext);
            }
        }
        Utils.traverseXmlElementChildrenTags(ele, TAGS, new Utils.XmlTraverseListener() {
            @Override
            public void onChild(Element child) {
                // Once a model exists later children are skipped, so only the first matching child
                // visited counts.
                if (mModel != null) {
                    return;
                }
                String tag = child.getTagName();
                switch (tag) {
                    case TAG_CUST:
                        mModel = new PbrCust(child, getContext().mResourceManager, root);
                        break;
                    case TAG_GLTF:
                        mModel = new PbrGltf(child, getContext().mResourceManager, root);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public PhysicallyBasedRenderingElement createRealPbrElement(Element ele, ScreenElementRoot root) {
        // Creates a new element from the given XML on each call.
        return new PhysicallyRenderingElement(ele, root);
    }
}
