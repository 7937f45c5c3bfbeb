/*
 * Streams an existing PDF from a content URI to the Android print framework without rendering it.
 * onLayout reports a document of unknown page count, and onWrite copies the URI's bytes to the
 * descriptor the framework supplies, checking for cancellation between chunks. The framework calls
 * onLayout before onWrite.
 */
package com.miui.mishare.app.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PdfDocumentAdapter extends PrintDocumentAdapter {
    private static final String LOG_TAG = "MiShare_PdfDocumentAdapter";

    private Context mContext = null;
    private Uri mUri;
    private String mFileName;

    public PdfDocumentAdapter(Context context, Uri uri, String fileName) {
        mContext = context;
        mUri = uri;
        mFileName = fileName;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback, Bundle bundle) {
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }

        PrintDocumentInfo.Builder builder = new PrintDocumentInfo.Builder(mFileName);
        builder.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
                .build();

        // The layout counts as changed whenever the attributes differ, such as a new media size;
        // on a first layout with no old attributes, equals returns false, so it reports a change.
        layoutResultCallback.onLayoutFinished(builder.build(), !newAttributes.equals(oldAttributes));
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        // Failing here avoids opening the resolver on a null URI.
        if (mUri == null) {
            writeResultCallback.onWriteFailed("uri is null");
            return;
        }

        Log.i(LOG_TAG, "onWrite start");
        try (InputStream input = mContext.getContentResolver().openInputStream(mUri);
             OutputStream output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor())) {
            byte[] buf = new byte[16384];
            int bytesRead;
            // openInputStream can return null; this check sits inside the try so the output stream
            // is still closed.
            if (input == null) {
                Log.i(LOG_TAG, "input stream is null");
                writeResultCallback.onWriteFailed("input stream is null");
                return;
            }
            // read returns -1 at end of stream; a cancel stops the loop after the current chunk,
            // leaving partial output.
            while ((bytesRead = input.read(buf)) >= 0 && !cancellationSignal.isCanceled()) {
                output.write(buf, 0, bytesRead);
            }

            // Cancellation wins even when it arrives after the last chunk was written.
            if (cancellationSignal.isCanceled()) {
                Log.i(LOG_TAG, "onWriteCancelled");
                writeResultCallback.onWriteCancelled();
            } else {
                Log.i(LOG_TAG, "onWriteFinished");
                // The bytes are passed through unchanged with no page selection, so every page is
                // reported written.
                writeResultCallback.onWriteFinished(new PageRange[] { PageRange.ALL_PAGES });
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "onWrite failed" + e);
            // Open and write failures both land here; the message may be null.
            writeResultCallback.onWriteFailed(e.getMessage());
        }
    }
}
