package com.miui.maml.elements.filament;

import com.miui.maml.ResourceManager;
import com.miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's glTF 3D model (not served): renders nothing. */
public class PbrGltf extends PbrModel {
    public PbrGltf(Element ele, ResourceManager resources, ScreenElementRoot root) {
    }
}
