/*
 * Exposes the action service to other apps as a ContentProvider. Its only working entry point is
 * call, which passes the method name and extras, with the provider's context, to
 * AIActionCore.handleCall. The table operations return null or zero defaults.
 */
package com.miui.home.actionclient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * AI Action ContentProvider
 * 作为对外提供AI Action服务的入口点
 */
public class AIActionProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded; no state is prepared.
        return true; // 不需要特殊初始化
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
                       String[] selectionArgs, String sortOrder) {
        return null; // 不支持查询操作
    }

    @Override
    public String getType(Uri uri) {
        return AIActionCore.getProviderType();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return AIActionCore.performInsert();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return AIActionCore.performDelete();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, 
                      String[] selectionArgs) {
        return AIActionCore.performUpdate();
    }

    /**
     * The arg parameter is ignored, and method must be "execute_action" for any action to run.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extra) {
        // 直接调用AIActionCore进行权限检查和action处理
        return AIActionCore.handleCall(getContext(), method, extra);
    }
}
