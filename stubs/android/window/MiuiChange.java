package android.window;

/** Stand-in for the host framework's MiuiChange. */
public class MiuiChange {

}
