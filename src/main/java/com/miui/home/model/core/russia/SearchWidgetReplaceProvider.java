/*
 * Exposes a provider used only through call: the calling package has to pass
 * SignatureUtils.verifyAppSignature against a fixed fingerprint string before canReplaceWidget or
 * doReplaceWidget is forwarded, with the caller's extras, to the search widget replace handler.
 * The data methods insert, delete, update and query do nothing and return null or 0.
 */
package com.miui.home.model.core.russia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.SignatureUtils;
import com.miui.home.model.api.ISearchWidgetReplaceHandler;

public class SearchWidgetReplaceProvider extends ContentProvider {
    /**
     * Set in onCreate, before the system delivers any call, and used for the signature check and
     * the handler lookup.
     */
    private Context mContext;

    @Override
    public Bundle call(String methodName, String arg, Bundle extras) {
        String callingPkgName = getCallingPackage();
        Bundle result = new Bundle();

        boolean isAppSignatureValid = SignatureUtils.verifyAppSignature(mContext, callingPkgName,
                "AC:A4:05:DE:D8:B2:5C:B2:E8:C6:DA:69:42:5D:2B:43:07:D0:87:C1:27:6F:C0:6A:D5:94:27:31:CC:C5:1D:BA");
        MiuiHomeLog.log("SearchReplaceProvider", "isAppSignatureValid: " + isAppSignatureValid);

        if (!isAppSignatureValid) {
            // Result code 90 is the single reply for a failed signature check, a missing handler
            // or an unknown method name, so a caller cannot tell these cases apart.
            result.putInt("result_code", 90);
            return result;
        }

        ISearchWidgetReplaceHandler handler = ISearchWidgetReplaceHandler.Companion.getInstance(mContext);
        if (handler == null) {
            result.putInt("result_code", 90);
            return result;
        }

        // For the known method names, the handler's Bundle is returned as it is, in place of
        // result.
        if (methodName.equals("canReplaceWidget")) {
            return handler.canReplaceSearchWidget(extras);
        }

        if (methodName.equals("doReplaceWidget")) {
            return handler.doReplaceSearchWidget(extras);
        }

        result.putInt("result_code", 90);
        return result;
    }

    @Override
    public boolean onCreate() {
        mContext = getContext();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "";
    }
}
