package com.miui.maml.widget.edit;

import android.util.Log;
import android.view.View;

import com.miui.maml.component.MamlView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/** Stand-in for the markup renderer's widget edit store (not served): local ids of views, and saved edits put back as variables. */
public final class WidgetEditSave {
    private static final Map<View, String> sLocalIds = new WeakHashMap<>();

    private WidgetEditSave() {
    }

    public static synchronized void setLocalId(View view, String id) {
        sLocalIds.put(view, id);
    }

    public static synchronized String getLocalId(View view) {
        return sLocalIds.get(view);
    }

    /** Puts each value of the saved JSON config into the view's variables. */
    public static void restoreFromConfigPath(MamlView view, String configPath) {
        if (configPath == null || !Files.exists(Paths.get(configPath))) {
            return;
        }
        try {
            JSONObject config = new JSONObject(new String(Files.readAllBytes(Paths.get(configPath)), StandardCharsets.UTF_8));
            for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                String key = it.next();
                view.putVariableObject(key, config.get(key));
            }
        } catch (IOException | JSONException e) {
            Log.w("WidgetEditSave", "restoreFromConfigPath " + configPath, e);
        }
    }
}
