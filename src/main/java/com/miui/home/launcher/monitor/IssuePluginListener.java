/*
 * Receives Matrix issue reports and writes them to the debug log, first resolving numeric method
 * ids in any "stack" entry to names read from the methodMapping.txt asset. The static initializer
 * starts that asset read on the debug executor and sets a shared flag when it returns. Until the
 * flag is set, onReportIssue drops every issue. showIssue edits the issue's JSON content in place,
 * formats it with ParseIssueUtil, and logs it between separator lines through the log proxy class.
 */
package com.miui.home.launcher.monitor;

import android.content.Context;
import android.util.Log;

import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.tencent.matrix.plugin.DefaultPluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class IssuePluginListener extends DefaultPluginListener {
    /**
     * Soft reference to the context given at construction, so this field alone does not keep that
     * context reachable.
     */
    public SoftReference<Context> softReference;
    /**
     * Maps method id to name. It is filled only by readMappingFile on the executor thread and read
     * by showIssue after the flag below is set.
     */
    private static HashMap<Integer, String> sMethodMap = new HashMap<>();

    /**
     * Set once readMappingFile returns normally, even if it only logged an IOException, and never
     * reset to false.
     */
    private static AtomicBoolean sReadMapFileFinish = new AtomicBoolean(false);

    public IssuePluginListener(Context context) {
        super(context);
        AppMethodBeat.i(22741);
        this.softReference = new SoftReference<>(context);
        AppMethodBeat.o(22741);
    }

    @Override
    public void onReportIssue(Issue issue) {
        AppMethodBeat.i(22742);
        // Issues that arrive before the mapping read completes are discarded, not queued.
        if (!sReadMapFileFinish.get()) {
            AppMethodBeat.o(22742);
            return;
        }
        showIssue(issue);
        AppMethodBeat.o(22742);
    }

    public void showIssue(Issue issue) {
        AppMethodBeat.i(22743);
        String issueInfo = "";
        try {
            // This is the JSON text before any edits, and it is what gets logged if parseIssue
            // fails below.
            issueInfo = issue.getContent().toString();

            if (issue.getContent().has("stack")) {
                String originStack = issue.getContent().getString("stack");
                // The stack is rewritten only when the map has entries, so if the asset failed to
                // load, the issue keeps its stack as reported.
                if (sMethodMap.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\n");
                    // Each stack line needs at least four comma-separated fields with an integer
                    // id second: "0,123,1,5" with 123 mapped to "a.B.m" becomes "0,a.B.m,1,5". A
                    // line that fails to parse throws and ends the rewrite through the catch
                    // below.
                    String[] stackLines = originStack.split("\n");
                    for (String keyInfo : stackLines) {
                        String[] fields = keyInfo.split(",");
                        int key = Integer.parseInt(fields[1]);
                        // Lines whose id is absent from the map are left out of the resolved text
                        // entirely.
                        if (!sMethodMap.containsKey(key)) {
                            continue;
                        }
                        fields[1] = sMethodMap.get(key);
                        stringBuilder.append(fields[0]);
                        stringBuilder.append(",");
                        stringBuilder.append(fields[1]);
                        stringBuilder.append(",");
                        stringBuilder.append(fields[2]);
                        stringBuilder.append(",");
                        stringBuilder.append(fields[3] + "\n");
                    }

                    // The original stack is kept as a single line with "|" separators, and the
                    // resolved text goes under a separate "key-resolved" key.
                    originStack = originStack.replaceAll("\n", "|");
                    issue.getContent().remove("stack");
                    issue.getContent().put("stack", originStack);
                    issue.getContent().put("key-resolved", stringBuilder.toString());
                }
            }

        } catch (Exception e) {
            // Any failure above is logged, and formatting still proceeds with whatever edits had
            // already been made to the content.
            IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_adt("Launcher_MatrixListener", "showIssue", e);
        }
        try {
            issueInfo = ParseIssueUtil.parseIssue(issue, true);
        } catch (Exception e) {
            IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_adt("Launcher_MatrixListener", "parseIssue", e);

        }
        IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_ad("Launcher_MatrixListener", "***************************");
        IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_ad("Launcher_MatrixListener", issueInfo);
        IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_ad("Launcher_MatrixListener", "***************************");
        AppMethodBeat.o(22743);
    }

    static {
        // The task calls Application.getInstance() when it runs, and it sets the flag only after
        // readMappingFile returns.
        AppMethodBeat.i(22748);
        AsyncTaskExecutorHelper.DEBUG_EXECUTOR.execute(() -> {
            AppMethodBeat.i(22747);
            IssuePluginListener.readMappingFile(Application.getInstance());
            sReadMapFileFinish.set(true);
            AppMethodBeat.o(22747);
        });
        AppMethodBeat.o(22748);
    }

    /**
     * Each asset line is split on commas, with column 0 parsed as the id and column 2 stored as
     * the name, so "7,x,a.B.c" maps 7 to "a.B.c". Only IOException is caught, so a malformed line
     * throws out of the executor task, the flag is never set, and every later report is dropped.
     */
    private static void readMappingFile(Context context) {
        AppMethodBeat.i(22746);
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("methodMapping.txt")));
            String line;
            while ((line = br.readLine()) != null) {
                String[] arr = line.split(",");
                sMethodMap.put(Integer.parseInt(arr[0]), arr[2].replace('\n', ' '));
            }
            br.close();
        } catch (IOException e) {
            IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_adt("Launcher_MatrixListener", "readMappingFile", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    IssuePluginListener$_lancet.com_miui_home_launcher_aop_LogHooker_adt("Launcher_MatrixListener", "readMappingFile", e);
                }
            }
            AppMethodBeat.o(22746);
        }
    }

    // Plain Log.d calls used by the log hooks
    static int logD(String tag, String msg, Throwable tr) {
        AppMethodBeat.i(22744);
        int d = Log.d(tag, msg, tr);
        AppMethodBeat.o(22744);
        return d;
    }

    static int logD(String tag, String msg) {
        AppMethodBeat.i(22745);
        int d = Log.d(tag, msg);
        AppMethodBeat.o(22745);
        return d;
    }
}
