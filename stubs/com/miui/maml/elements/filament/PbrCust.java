package com.miui.maml.elements.filament;

import com.miui.maml.ResourceManager;
import com.miui.maml.ScreenElementRoot;
import com.miui.maml.data.Expression;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's custom-shader 3D model (not served): renders nothing. */
public class PbrCust extends PbrModel {
    public PbrCust(Element ele, ResourceManager resources, ScreenElementRoot root) {
    }

    public void updateUniform(String name, String shaderName, boolean fragmentShader, Expression[] datas) {
    }
}
