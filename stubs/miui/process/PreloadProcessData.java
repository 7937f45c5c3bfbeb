package miui.process;

/** Stand-in for the OS process manager's description of a process to preload. */
public class PreloadProcessData {
}
