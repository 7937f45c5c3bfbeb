package com.miui.maml.elements.filament;

import android.view.View;

import com.miui.maml.ScreenElementRoot;
import com.miui.maml.data.Expression;
import com.miui.maml.elements.ScreenElement;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's 3D element (not served): holds the view a model would render into. */
public abstract class PhysicallyBasedRenderingElement extends ScreenElement {
    /** Makes the element that renders for real. */
    public interface IPbrCreator {
        PhysicallyBasedRenderingElement createRealPbrElement(Element ele, ScreenElementRoot root);
    }

    public PhysicallyBasedRenderingElement(Element ele, ScreenElementRoot root) {
        super(ele, root);
    }

    public abstract void updateUniform(String name, String shaderName, boolean fragmentShader, Expression[] datas);

    protected abstract View getView();
}
