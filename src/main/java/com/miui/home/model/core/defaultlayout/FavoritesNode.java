/*
 * Does no work of its own and passes parsing on to parseNext with the same context.
 */
package com.miui.home.model.core.defaultlayout;

public class FavoritesNode extends Node {
    @Override
    public void parse(DefaultContext context) {
        parseNext(context);
    }
}
