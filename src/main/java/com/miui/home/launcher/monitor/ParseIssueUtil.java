/*
 * Turns a Matrix issue into plain text with one "name : value" line per entry. parseIssue can
 * prefix the issue's tag, type and key, then hands its builder to pauseJsonObj. That method
 * appends each top-level key of the content JSON, in the object's iteration order, and returns the
 * same builder, whose text becomes the result.
 */
package com.miui.home.launcher.monitor;

import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Iterator;

import org.json.JSONObject;

public class ParseIssueUtil {
    public static String parseIssue(Issue issue, boolean isMimic) {
        AppMethodBeat.i(22717);
        StringBuilder stringBuilder = new StringBuilder();

        // With isMimic true, as IssuePluginListener passes it, the tag, type and key header is
        // left out and only content lines appear.
        if (!isMimic) {
            stringBuilder.append("tag");
            stringBuilder.append(" : ");
            stringBuilder.append(issue.getTag());
            stringBuilder.append("\n");
            stringBuilder.append("type");
            stringBuilder.append(" : ");
            stringBuilder.append(issue.getType());
            stringBuilder.append("\n");
            stringBuilder.append("key");
            stringBuilder.append(" : ");
            stringBuilder.append(issue.getKey());
            stringBuilder.append("\n");
        }

        String content = pauseJsonObj(stringBuilder, issue.getContent()).toString();
        AppMethodBeat.o(22717);
        return content;
    }

    public static StringBuilder pauseJsonObj(StringBuilder stringBuilder, JSONObject jsonObject) {
        AppMethodBeat.i(22718);
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Nested objects and arrays come out as their compact JSON text on one entry line
            // rather than being expanded.
            String val = jsonObject.optString(key);
            stringBuilder.append(key);
            stringBuilder.append(" : ");
            stringBuilder.append(val);
            stringBuilder.append("\n");
        }
        AppMethodBeat.o(22718);
        return stringBuilder;
    }
}
