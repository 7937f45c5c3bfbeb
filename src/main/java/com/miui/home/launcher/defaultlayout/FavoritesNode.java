/*
 * Parse step that only passes the context on to the next node.
 */
package com.miui.home.launcher.defaultlayout;

public class FavoritesNode extends Node {

    @Override
    public void parse(DefaultContext context) {
        this.parseNext(context);
    }

}
