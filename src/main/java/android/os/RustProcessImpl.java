/*
 * Starts a child process by sending a one-line command to a spawner service over a local socket in
 * the reserved namespace, then parsing the pid from the reply. startRustProcess builds the
 * argument line and either reuses the cached connection in mProcessState or opens one through
 * ProcessState.connect. It then writes the line and reads one reply into a fixed 1024-byte buffer.
 * On an I/O error the connection is closed and dropped, so the next call reconnects. ProcessState
 * owns the socket and its two streams, and its closed flag tells startRustProcess when to
 * reconnect.
 */
package android.os;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Slog;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RustProcessImpl {
    public Process.ProcessStartResult startRustProcess(String niceName, int uid, int[] gids,
                                                       int runtimeFlags, String seInfo,
                                                       String instructionSet, String envs,
                                                       long startSeq, ClassLoader classLoader) {
        // The gids become a comma list; for example, {3003, 9997} gives "3003,9997", and an empty
        // array gives an empty value.
        StringJoiner gidJoiner = new StringJoiner(",");
        for (int val : gids) {
            gidJoiner.add(String.valueOf(val));
        }
        // Arguments are space-separated --key=value pairs with values appended as given, so a null
        // string value appears as the text null.
        StringBuilder buf = new StringBuilder();
        buf.append("--start-child --package-name=").append(niceName);
        buf.append(" --binary-path=").append(instructionSet);
        buf.append(" --uid=").append(uid);
        buf.append(" --gid=").append(uid);
        buf.append(" --gids=").append(gidJoiner.toString());
        buf.append(" --runtime-flags=").append(runtimeFlags);
        buf.append(" --envs=").append(envs);
        buf.append(" --seq=").append(startSeq);
        buf.append(" --se-info=").append(seInfo);

        Process.ProcessStartResult result = new Process.ProcessStartResult();
        try {
            // The connection is opened lazily and reused across calls until it is closed after an
            // error.
            if (mProcessState == null || mProcessState.isClosed()) {
                mProcessState = ProcessState.connect(mSpawnerSocketAddr);
            }
            Slog.i(TAG, "startRustProcess: " + niceName + ", " + mProcessState);
            if (mProcessState == null) return result;

            final BufferedWriter processWriter = mProcessState.mProcessOutputWriter;
            final DataInputStream processInputStream = mProcessState.mProcessInputStream;

            // Newlines are stripped because the line ends the command. The newLine and flush that
            // follow terminate it and push it past the writer's buffer.
            String argsString = buf.toString().replaceAll("\n", "");
            processWriter.write(argsString);
            processWriter.newLine();
            processWriter.flush();

            // read pid
            byte[] buffer = new byte[SOCKET_BUFFER_SIZE];
            // A single read takes whatever reply bytes have arrived, up to 1024; the rest of the
            // buffer stays zero. At end of stream, the pid is left as constructed.
            if (processInputStream.read(buffer) != -1) {
                result.pid = getPidFromBytes(buffer);
                Slog.i(TAG, "rust fork success: " + result.pid);
            }
            // getPidFromBytes returns -1 when it finds no pid in the reply, and that case is
            // logged here.
            if (result.pid < 0) Slog.w(TAG, "rust fork failed: " + niceName);

        } catch (IOException ex) {
            // Closing and clearing the cached state makes the next call open a fresh connection.
            // This call still returns its result without a pid from the spawner.
            Slog.w(TAG, "IOException while communicating with spawner - " + ex);
            if (mProcessState != null) {
                mProcessState.close();
                mProcessState = null;
            }
        }

        return result;
    }

    private int getPidFromBytes(byte[] buf) {
        /*
         * The pid is the first number following the first '|' in the reply.
         */
        int pid = -1;
        String prefix = "|";
        String proc = "\\d+";
        String output = new String(buf, StandardCharsets.UTF_8);
        // The '|' must appear after the first character; the first run of digits after it becomes
        // the pid. For example, "ok|4821" gives 4821, while "|4821" or a reply without '|' gives
        // -1.
        int prefixIndex = output.indexOf(prefix);
        if (prefixIndex > 0) {
            String split = output.substring(prefixIndex + 1);
            Pattern pattern = Pattern.compile(proc);
            Matcher matcher = pattern.matcher(split);
            if (matcher.find()) {
                String numStr = matcher.group();
                pid = Integer.parseInt(numStr);
            }
        }
        return pid;
    }

    private static final String TAG = "RustProcessImpl";
    private static final int SPAWNER_TIMEOUT_MILLIS = 1 * 1000;
    private static final int SOCKET_BUFFER_SIZE = 1024;
    private static final String RUST_SOCKET_NAME = "hyos_spawner";

    /**
     * Cached spawner connection; null before the first start and after an I/O error.
     */
    private ProcessState mProcessState;
    private final LocalSocketAddress mSpawnerSocketAddr = new LocalSocketAddress(RUST_SOCKET_NAME,
            LocalSocketAddress.Namespace.RESERVED);

    /**
     * Bundles one connected socket with its input stream and buffered writer. close shuts the
     * socket and marks the state closed, so startRustProcess opens a new one.
     */
    private static class ProcessState implements AutoCloseable {

        final LocalSocketAddress mSocketAddress;

        final LocalSocket mProcessSessionSocket;
        final DataInputStream mProcessInputStream;
        final BufferedWriter mProcessOutputWriter;

        private boolean mClosed;

        public ProcessState(LocalSocketAddress socketAddress, LocalSocket processSessionSocket,
                            DataInputStream processInputStream,
                            BufferedWriter processOutputWriter) {
            mSocketAddress = socketAddress;
            mProcessSessionSocket = processSessionSocket;
            mProcessInputStream = processInputStream;
            mProcessOutputWriter = processOutputWriter;
        }

        /**
         * If connecting or obtaining a stream fails, the new socket is closed before the exception
         * is rethrown, so no half-open socket is left behind.
         */
        static ProcessState connect(LocalSocketAddress socketAddress) throws IOException {
            LocalSocket sessionSocket = new LocalSocket();
            if (socketAddress == null) {
                throw new IllegalArgumentException("spawner socketAddress can't be null");
            }

            DataInputStream inputStream;
            BufferedWriter writer;
            try {
                sessionSocket.connect(socketAddress);
                inputStream = new DataInputStream(sessionSocket.getInputStream());
                // The writer buffers up to 1024 chars, so nothing is sent until flush is called or
                // the buffer fills.
                writer =
                        new BufferedWriter(new OutputStreamWriter(sessionSocket.getOutputStream()),
                                SOCKET_BUFFER_SIZE);
            } catch (IOException ex) {
                try {
                    sessionSocket.close();
                } catch (IOException ignore) {
                }
                throw ex;
            }

            return new ProcessState(socketAddress, sessionSocket, inputStream, writer);
        }

        @Override
        public void close() {
            try {
                mProcessSessionSocket.close();
            } catch (IOException ex) {
                Slog.w(TAG, "I/O exception on spawner socket close", ex);
            }
            // The flag is set even when closing threw, so isClosed reports true and the state is
            // not reused.
            mClosed = true;
        }

        boolean isClosed() {
            return mClosed;
        }
    }
}
