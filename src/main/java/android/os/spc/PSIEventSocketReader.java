/*
 * Reads kernel pressure-stall events from a socket descriptor on a background thread, parses each
 * read into a PSIEvent and passes it to the listener. The constructor keeps the descriptor only if
 * it is non-null and valid. startMonitor then checks it again and starts one reader thread per
 * call.
 */
package android.os.spc;

import android.os.ParcelFileDescriptor;
import android.util.Slog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * A reader for kernel PSI events which will be received from a socket.
 * @hide
 */
public class PSIEventSocketReader {
    private ParcelFileDescriptor mPSISockFd = null;
    public static final int MAX_BUFFER_SIZE = 128;
    private PSIEventListener mListener = null;

    public interface PSIEventListener {
        public void onReceive(PSIEvent ev);
    }

    public PSIEventSocketReader(ParcelFileDescriptor psiSocketFd, PSIEventListener _listener) {
        mListener = _listener;
        if (psiSocketFd != null) {
            FileDescriptor fd = psiSocketFd.getFileDescriptor();
            if (fd != null && fd.valid()) {
                mPSISockFd = psiSocketFd;
            }
        }
    }

    public void startMonitor() {
        if (mPSISockFd == null) {
            Slog.e(PressureStateSettings.TAG, "PSIEventSocketReader: PSISocketFD has not prepared");
            return;
        }

        FileDescriptor ifd = mPSISockFd.getFileDescriptor();
        if (ifd == null || !ifd.valid()) {
            Slog.e(PressureStateSettings.TAG, "PSIEventSocketReader: PSISocketFD is invalid");
            return;
        }

        // The thread reads until end of stream or an I/O error; an interrupted read makes
        // readDataFromSocket return true, which restarts reading on the same stream.
        Thread t = new Thread() {
            @Override
            public void run() {
                FileInputStream in = new FileInputStream(ifd);
                while(readDataFromSocket(in));
            }
        };
        t.start();
    }

    private boolean readDataFromSocket(InputStream in) {
        int bytesRead = 0;
        // Each read of up to 128 bytes is treated as one whole event text and parsed exactly as it
        // arrived; text that PSIEvent.parse rejects with null is dropped.
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        try {
            while ((bytesRead = in.read(buffer)) != -1) {
                if (mListener != null) {
                    // Bytes are decoded with the platform default charset.
                    String line = new String(buffer, 0, bytesRead);
                    PSIEvent ev = PSIEvent.parse(line);
                    if (ev != null) {
                        mListener.onReceive(ev);
                    }
                }
            }
            // End of stream (-1) stops the thread for good.
            return false;
        } catch (InterruptedIOException e) {
            return true;
        } catch (IOException e) {
            // Other I/O errors are printed and also end the thread.
            e.printStackTrace();
        }
        return false;
    }
}
