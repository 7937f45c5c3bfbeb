package com.xiaomi.aiinput;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.internal.os.SomeArgs;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AIInputTextManager {
    private static final String KEY_SYSTEM_PROPERTIES_REGION = "ro.miui.build.region";
    private static final boolean IS_CN_REGION = TextUtils.equals(SystemProperties.get(KEY_SYSTEM_PROPERTIES_REGION, ""), "cn");
    private static final String REGION_CN = "cn";
    private static final String KEY_METADATA_XIAOAI = "xiaoai.supportAiInput";
    private static final String KEY_AIINPUT_FEATURE_DISABLE = "disable_aiinput_feature";
    private static final String PKG_NAME_HOME = "com.miui.home";
    private static final String LOG_TAG = "AIInputTextManager";

    public static final String PKG_NAME_XIAOAI = "com.miui.voiceassist";
    private static final int MSG_AI_TEXT_REPLACE = 0;
    private static final int MSG_AI_TEXT_INSERT = 1;
    private static final int MSG_AI_TEXT_GET = 2;
    public static final int AI_TEXT_REPLACE = MSG_AI_TEXT_REPLACE;
    public static final int AI_TEXT_INSERT = MSG_AI_TEXT_INSERT;
    public static final int AI_TEXT_GET = MSG_AI_TEXT_GET;
    public static final String AIInputText_SERVICE = "aiinputtext";
    //超过此长度的文本会被截断
    private static final int MAX_INFO_LENGTH = 2000;

    private static AIInputTextManager sInstance;
    static final Object sInstanceSync = new Object();
    private WeakReference<View> mAITextView;
    private IAIInputTextManager mService;
    private final Object mLock = new Object();
    private WeakReference<Context> mContext;
    final H mH;
    private final boolean IS_AIINPUT_FEATURE_ENABLED;
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private WeakReference<AITextCallback> mEditCallback;
    private AiTextInfo mLastGetInfo;

    private static class H extends Handler {
        private final WeakReference<AIInputTextManager> manager;

        H(Looper looper, AIInputTextManager aiInputTextManager) {
            super(looper, null, true);
            this.manager = new WeakReference<>(aiInputTextManager);
        }

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AI_TEXT_REPLACE:
                    SomeArgs argsReplace = (SomeArgs) msg.obj;
                    if (argsReplace == null || !(argsReplace.arg1 instanceof String) || !(argsReplace.arg2 instanceof AIInputResultListener)) {
                        return;
                    }
                    String replaceStr = (String) argsReplace.arg1;
                    AIInputResultListener replaceListener = (AIInputResultListener) argsReplace.arg2;
                    argsReplace.recycle();
                    if (this.manager == null || this.manager.get() == null) {
                        return;
                    }
                    try {
                        this.manager.get().setFocusedAIText(replaceStr, replaceListener);
                        return;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Unknown Error: setFocusedAIText", e);
                        this.manager.get().onAIInputResultCallback(replaceListener, null, MSG_AI_TEXT_REPLACE, false);
                        return;
                    }

                case MSG_AI_TEXT_INSERT:
                    SomeArgs argsInsert = (SomeArgs) msg.obj;
                    if (argsInsert == null || !(argsInsert.arg1 instanceof String) || !(argsInsert.arg2 instanceof AIInputResultListener)) {
                        return;
                    }
                    String insertStr = (String) argsInsert.arg1;
                    AIInputResultListener insertListener = (AIInputResultListener) argsInsert.arg2;
                    argsInsert.recycle();
                    if (this.manager == null || this.manager.get() == null) {
                        return;
                    }
                    try {
                        this.manager.get().insertFocusedAIText(insertStr, insertListener);
                        return;
                    } catch (Exception e2) {
                        Log.e(LOG_TAG, "Unknown Error: insertFocusedAIText", e2);
                        this.manager.get().onAIInputResultCallback(insertListener, null, MSG_AI_TEXT_INSERT, false);
                        return;
                    }

                case MSG_AI_TEXT_GET:
                    SomeArgs argsGet = (SomeArgs) msg.obj;
                    if (argsGet == null || !(argsGet.arg1 instanceof AIInputResultListener)) {
                        return;
                    }
                    AIInputResultListener getInfoListener = (AIInputResultListener) argsGet.arg1;
                    argsGet.recycle();
                    if (this.manager == null || this.manager.get() == null) {
                        return;
                    }
                    try {
                        this.manager.get().getFocusedAITextInfo(getInfoListener);
                        return;
                    } catch (Exception e3) {
                        Log.e(LOG_TAG, "Unknown Error: getFocusedAITextInfo", e3);
                        this.manager.get().onAIInputResultCallback(getInfoListener, null, MSG_AI_TEXT_GET, false);
                        return;
                    }

                default:
                    Log.e(LOG_TAG, "handleMessage: Invalid message");
                    return;
            }
        }
    }

    public void addAITextView(View view) {
        if (view == null) {
            return;
        }
        if (!(view instanceof TextView) || (((TextView) view).getInputType() != 128 && ((TextView) view).getInputType() != 144 && ((TextView) view).getInputType() != 16 && ((TextView) view).getInputType() != 224)) {
            if (view.isFocused()) {
                this.mAITextView = new WeakReference<>(view);
            }
        }
    }

    public void updateAIInputClient(Activity activity) {
        if (!isAIInputEnable(activity)) {
            return;
        }
        if(mExecutorService!=null) {
            mExecutorService.submit(() -> {
                if (activity != null) {
                    IAIInputTextManager iAIInputTextManager = mService;
                    if (iAIInputTextManager != null) {
                        try {
                            iAIInputTextManager.addClient(client, activity.toString(), activity.getPackageName());
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "AIInputTextManagerService is dead", e);
                        }
                    }
                } else {
                    Log.e(LOG_TAG, "updateAIInputClient context is null");
                }
            });
        }
    }

    public static AIInputTextManager getInstance(Context context) {
            synchronized (sInstanceSync) {
                if (sInstance == null) {
                    sInstance = new AIInputTextManager(context, null);
                }
            }
        return sInstance;
    }

    private AIInputTextManager(Context context, IAIInputTextManager iAIInputTextManager) {
        this.mContext = new WeakReference<>(context);
        this.IS_AIINPUT_FEATURE_ENABLED = context != null && Settings.Secure.getInt(context.getContentResolver(), KEY_AIINPUT_FEATURE_DISABLE, 0) == 0;
        this.mH = new H(Looper.getMainLooper(), this);
        synchronized (this.mLock) {
            tryConnectToServiceLocked(iAIInputTextManager);
        }
    }

    private void tryConnectToServiceLocked(IAIInputTextManager iAIInputTextManager) {
        IAIInputTextManager textManager;
        if (this.mContext == null || this.mContext.get() == null) {
            Log.e(LOG_TAG, "mContext is null");
            return;
        }
        if (!isAIInputEnable(this.mContext.get())) {
            return;
        }
        if (iAIInputTextManager != null) {
            textManager = iAIInputTextManager;
        } else {
            IBinder service = ServiceManager.getService(AIInputText_SERVICE);
            if (service == null) {
                return;
            }
            textManager = IAIInputTextManager.Stub.asInterface(service);
        }
        try {
            textManager.addClient(this.client, this.mContext.get().toString(), this.mContext.get().getPackageName());
            this.mService = textManager;
        } catch (Exception e) {
            Log.e(LOG_TAG, "AIInputTextManagerService is dead", e);
        }
    }

    private IAIInputTextManager getServiceLocked() {
        if (this.mService == null) {
            tryConnectToServiceLocked(null);
        }
        return this.mService;
    }

    public IAIInputTextManagerClient getAIInputTextClient() {
        IAIInputTextManager serviceLocked;
        synchronized (this.mLock) {
            serviceLocked = getServiceLocked();
            if (serviceLocked == null) {
                return null;
            }
        }
        try {
            return serviceLocked.getAIInputTextClient();
        } catch (RemoteException e) {
            return null;
        }
    }

    final IAIInputTextManagerClient.Stub client = new IAIInputTextManagerClient.Stub() {

        @Override
        public void getFocusedAITextInfo(AIInputResultListener aiInputResultListener) {
            SomeArgs sargs = SomeArgs.obtain();
            sargs.arg1 = aiInputResultListener;
            mH.sendMessage(mH.obtainMessage(MSG_AI_TEXT_GET, sargs));
        }

        @Override
        public void setFocusedAIText(String txt, AIInputResultListener aiInputResultListener) {
            SomeArgs sargs = SomeArgs.obtain();
            sargs.arg1 = txt;
            sargs.arg2 = aiInputResultListener;
            mH.sendMessage(mH.obtainMessage(MSG_AI_TEXT_REPLACE, sargs));
        }

        @Override
        public void insertFocusedAIText(String txt, AIInputResultListener aiInputResultListener) {
            SomeArgs sargs = SomeArgs.obtain();
            sargs.arg1 = txt;
            sargs.arg2 = aiInputResultListener;
            mH.sendMessage(mH.obtainMessage(MSG_AI_TEXT_INSERT, sargs));
        }

    };

    private void getFocusedAITextInfo(AIInputResultListener aiInputResultListener) {
        if (aiInputResultListener == null) {
            Log.e(LOG_TAG, "getFocusedAITextInfo: Listener is null !!!");
            return;
        }
        if (mAITextView != null && mAITextView.get() != null) {
            if (!(mAITextView.get() instanceof TextView)) {
                handleGetInfoNonTextView(mAITextView.get(), aiInputResultListener);
                return;
            }
            TextView focusedTv = (TextView) mAITextView.get();
            Context context = focusedTv.getContext();
            String text = context == null ? null : context.toString();
            String pkgName = context != null ? context.getPackageName() : null;

            //空文本框
            if (TextUtils.isEmpty(focusedTv.getText())) {
                Log.d(LOG_TAG, "getFocusedAITextInfo empty mAITextView");
                AiTextInfo emptyInfo = new AiTextInfo("", focusedTv.hasSelection(), focusedTv.getSelectionStart(), pkgName, text);
                onAIInputResultCallback(aiInputResultListener, emptyInfo, AI_TEXT_GET, true);
                return;
            }

            String resultText = getResultText(focusedTv);
            AiTextInfo aiTextInfo = new AiTextInfo(resultText, focusedTv.hasSelection(), focusedTv.getSelectionStart(), pkgName, text);
            this.mLastGetInfo = aiTextInfo;
            onAIInputResultCallback(aiInputResultListener, aiTextInfo, AI_TEXT_GET, true);
            return;
        }
        Log.d(LOG_TAG, "getFocusedAITextInfo no mAITextView");
        onAIInputResultCallback(aiInputResultListener, null, AI_TEXT_GET, false);
    }

    private String getResultText(TextView textView){
        String res = "";
        if(textView == null) {
            return res;
        }
        if (textView.hasSelection()) {
            res = getSelectedText(textView);
        } else  {
            res = String.valueOf(textView.getText());
        }

        if(!TextUtils.isEmpty(res) && res.length() > MAX_INFO_LENGTH){
            res = res.substring(0, MAX_INFO_LENGTH);
        }

        return res;
    }

    private String getSelectedText(TextView textView) {
        if (!textView.hasSelection()) {
            return null;
        }
        int start = textView.getSelectionStart();
        int end = textView.getSelectionEnd();
        final CharSequence text = textView.getText();
        return String.valueOf((start > end) ? text.subSequence(end, start) : text.subSequence(start, end));
    }

    private boolean isTextEditable(TextView textView) {
        return textView != null;
    }

    private void handleEditNonTextView(View view, String txt, int type, AIInputResultListener aiInputResultListener) {
        if (mEditCallback != null && mEditCallback.get() != null) {
            mEditCallback.get().onFocusedAITextEdit(view, txt, type, aiInputResultListener);
        } else {
            onAIInputResultCallback(aiInputResultListener, null, type, false);
        }
    }

    private void handleGetInfoNonTextView(View view, AIInputResultListener aiInputResultListener) {
        if (mEditCallback != null && mEditCallback.get() != null) {
            mEditCallback.get().onRequestFocusedAITextInfo(view, aiInputResultListener);
        } else {
            onAIInputResultCallback(aiInputResultListener, null, AI_TEXT_GET, false);
        }
    }
    private void setFocusedAIText(String txt, AIInputResultListener aiInputResultListener) {
        if (aiInputResultListener == null) {
            Log.e(LOG_TAG, "setFocusedAIText: Listener is null !!!");
            return;
        }
        if (this.mAITextView != null && this.mAITextView.get() != null) {
            if (TextUtils.isEmpty(txt)) {
                Log.d(LOG_TAG, "setFocusedAIText empty txt");
                onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_REPLACE, false);
            } else if (!(this.mAITextView.get() instanceof TextView)) {
                handleEditNonTextView(this.mAITextView.get(), txt, MSG_AI_TEXT_REPLACE, aiInputResultListener);
            } else {
                TextView focusedTv = (TextView) this.mAITextView.get();
                if (!isTextEditable(focusedTv)) {
                    Log.d(LOG_TAG, "setFocusedAIText txt not editable");
                    onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_REPLACE, false);
                } else {
                    int selectStartIndex;
                    if (focusedTv.hasSelection()) {
                        selectStartIndex = focusedTv.getSelectionStart();
                    } else if (this.mLastGetInfo == null || !this.mLastGetInfo.hasSelection()) {
                        Log.d(LOG_TAG, "setFocusedAIText mAITextView no selection");
                        onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_REPLACE, false);
                        return;
                    } else {
                        selectStartIndex = this.mLastGetInfo.getCursorIndex();
                    }
                    CharSequence beginTxt =  focusedTv.getText().subSequence(0, selectStartIndex);
                    CharSequence endTxt =  focusedTv.getText().subSequence(focusedTv.getSelectionEnd(), focusedTv.length());
                    focusedTv.setText(beginTxt + txt + endTxt);
                    Editable editable = (Editable) focusedTv.getText();
                    Selection.setSelection(editable, selectStartIndex, Math.min(txt.length() + selectStartIndex, editable.length()));
                    onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_REPLACE, true);
                }
            }
        } else {
            Log.d(LOG_TAG, "setFocusedAIText no mAITextView");
            onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_REPLACE, false);
        }
    }

    private void insertFocusedAIText(String txt, AIInputResultListener aiInputResultListener) {
        if (aiInputResultListener == null) {
            Log.e(LOG_TAG, "insertFocusedAIText: Listener is null !!!");
        } else if (this.mAITextView != null && this.mAITextView.get() != null) {
            if (TextUtils.isEmpty(txt)) {
                Log.d(LOG_TAG, "insertFocusedAIText empty txt");
                onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_INSERT, false);
            } else if (!(this.mAITextView.get() instanceof TextView)) {
                handleEditNonTextView(this.mAITextView.get(), txt, MSG_AI_TEXT_INSERT, aiInputResultListener);
            } else {
                TextView focusedTv = (TextView) this.mAITextView.get();
                if (!isTextEditable(focusedTv)) {
                    Log.d(LOG_TAG, "insertFocusedAIText txt not editable");
                    onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_INSERT, false);
                } else if (focusedTv.hasSelection()) {
                    Log.d(LOG_TAG, "insertFocusedAIText mAITextView has selection 1");
                    onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_INSERT, false);
                } else if (focusedTv.getSelectionStart() != focusedTv.getSelectionEnd()) {
                    Log.d(LOG_TAG, "insertFocusedAIText mAITextView has selection 2");
                    onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_INSERT, false);
                } else {
                    int cursorIndex = focusedTv.getSelectionStart();
                    CharSequence beginTxt =  focusedTv.getText().subSequence(0, cursorIndex);
                    CharSequence endTxt =  focusedTv.getText().subSequence(cursorIndex, focusedTv.length());
                    focusedTv.setText(beginTxt + txt + endTxt);
                    Editable editable = (Editable) focusedTv.getText();
                    Selection.setSelection(editable, cursorIndex, Math.min(txt.length() + cursorIndex, editable.length()));
                    onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_INSERT, true);
                }
            }
        } else {
            Log.d(LOG_TAG, "insertFocusedAIText no mAITextView");
            onAIInputResultCallback(aiInputResultListener, null, MSG_AI_TEXT_INSERT, false);
        }
    }

    private void onAIInputResultCallback(AIInputResultListener aiInputResultListener, AiTextInfo aiTextInfo, int type, boolean status) {
        if (aiInputResultListener == null) {
            return;
        }
        try {
            if (type == AI_TEXT_GET) {
                aiInputResultListener.onGetFocusedAITextInfo(aiTextInfo);
            } else if (type == AI_TEXT_REPLACE || type == AI_TEXT_INSERT) {
                aiInputResultListener.onHandleTextView(type, status);
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "onAIInputResultCallback: ", e);
        }
    }

    private boolean isAIInputEnable(Context context) {
        boolean isEnable = false;
        if (context == null) {
            return false;
        }
        if (TextUtils.equals(context.getPackageName(), PKG_NAME_HOME)) {
            return false;
        }
        if (IS_CN_REGION && isXiaoaiSupportAiInput(context) && IS_AIINPUT_FEATURE_ENABLED) {
            isEnable = true;
        }
        return isEnable;
    }

    private boolean isXiaoaiSupportAiInput(Context context) {
        boolean result = false;
        try {
            Context currentContext = context;
            if (currentContext == null) {
                return false;
            }
            ApplicationInfo applicationInfo = currentContext.getPackageManager().getApplicationInfo(PKG_NAME_XIAOAI, PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null && bundle.getBoolean(KEY_METADATA_XIAOAI, false)) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    public interface AITextCallback {
        void onFocusedAITextEdit(View view, String txt, int type, AIInputResultListener aiInputResultListener);

        void onRequestFocusedAITextInfo(View view, AIInputResultListener aiInputResultListener);
    }

    public void registerAITextCallback(AITextCallback aitextCallback) {
        mEditCallback = new WeakReference<>(aitextCallback);
    }

    public void unregisterAITextCallback(AITextCallback aitextCallback) {
        if (mEditCallback != null && mEditCallback.get() != null && mEditCallback.get().equals(aitextCallback)) {
            mEditCallback = null;
        }
    }
}
