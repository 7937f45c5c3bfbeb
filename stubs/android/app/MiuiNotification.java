package android.app;

/** Stand-in for the OS's extra notification fields; callers only pass it on. */
public class MiuiNotification {
}
