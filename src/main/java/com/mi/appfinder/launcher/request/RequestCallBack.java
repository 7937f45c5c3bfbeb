package com.mi.appfinder.launcher.request;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 捕获 {@link HttpClient#getClient()} 回调后的异常
 */
public interface RequestCallBack extends Callback {

    @Override
    default void onResponse(Call call, Response response) throws IOException {
        int code = response.code();
        try {
            // IOExceptions from the handler are logged and swallowed, so they never reach OkHttp.
            onResponse(code, call, response);
        } catch (IOException e) {
            Log.d("RequestCallBack", e.getMessage() + "");
        } finally {
            // The body is closed here only for 200 responses; for any other code the handler must
            // close it.
            if (code == 200 && response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * 失败回调
     *
     * @param call {@link Call}
     * @param e    {@link IOException}
     */
    @Override
    void onFailure(Call call, IOException e);

    /**
     * 响应状态码
     *
     * @param code 状态码
     * @param call {@link Call}
     * @throws IOException io 异常
     */
    void onResponse(int code, Call call, Response response) throws IOException;
}
