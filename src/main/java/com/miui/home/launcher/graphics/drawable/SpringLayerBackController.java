/*
 * Applies one back-animation step (prepare, update with a key and progress, or reset) to every
 * layer of a layered adaptive icon drawable.
 */
package com.miui.home.launcher.graphics.drawable;

import com.miui.home.common.drawable.LayerAdaptiveIconDrawable;
import com.miui.home.common.drawable.LayerAdaptiveIconDrawable.Layer;

import java.util.function.Consumer;

public class SpringLayerBackController {

    public void prepareBackAnim(LayerAdaptiveIconDrawable drawable) {
        processBackAnim(drawable, Layer::prepareBackAnim);
    }

    public void updateBackAnim(LayerAdaptiveIconDrawable drawable, String backAnimKey, float progress) {
        processBackAnim(drawable, layer -> layer.updateBackAnim(backAnimKey, progress));
    }

    public void resetBackAnim(LayerAdaptiveIconDrawable drawable) {
        processBackAnim(drawable, Layer::resetBackAnim);
    }

    /**
     * Does nothing for a null drawable. Otherwise it visits the background layer first, when there
     * is one, then each foreground layer in list order.
     */
    private void processBackAnim(LayerAdaptiveIconDrawable drawable, Consumer<Layer> layerConsumer) {
        if (drawable != null) {
            Layer bgLayer = drawable.getBackgroundLayer();
            if (bgLayer != null) {
                layerConsumer.accept(bgLayer);
            }
            for (Layer l : drawable.getForegroundLayers()) {
                layerConsumer.accept(l);
            }
        }
    }
}
