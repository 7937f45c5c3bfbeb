package miui.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/** Stand-in for the OS hardware-info helper: reads the memory figures from /proc/meminfo. */
public final class HardwareInfo {

    private HardwareInfo() {
    }

    /** Total physical memory in bytes; 0 when it can't be read. */
    public static long getTotalPhysicalMemory() {
        return readMemInfoKb("MemTotal:") * 1024L;
    }

    /** Memory available to new work in bytes; 0 when it can't be read. */
    public static long getFreeMemory() {
        return readMemInfoKb("MemAvailable:") * 1024L;
    }

    private static long readMemInfoKb(String field) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith(field)) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            // unreadable: unknown
        }
        return 0;
    }
}
