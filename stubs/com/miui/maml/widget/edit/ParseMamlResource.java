package com.miui.maml.widget.edit;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the markup renderer's resource parser (not served): imports and parses nothing. */
public final class ParseMamlResource {
    public static final ParseMamlResource INSTANCE = new ParseMamlResource();

    private ParseMamlResource() {
    }

    /** Unpacks the widget archive: the renderer can't read it, so nothing is imported (null path). */
    public String importMamlResource(String productId, String zipPath, String password, String destDir) {
        return null;
    }

    public List<MamlWidget> generateMamlWidget(File resDir) {
        return Collections.emptyList();
    }

    /** The parsed widgets whose size is spanX x spanY. */
    public List<MamlWidget> generateMamlWidget(File resDir, int spanX, int spanY) {
        List<MamlWidget> result = new ArrayList<>();
        for (MamlWidget widget : generateMamlWidget(resDir)) {
            if (widget.getXy().first == spanX && widget.getXy().second == spanY) {
                result.add(widget);
            }
        }
        return result;
    }
}
