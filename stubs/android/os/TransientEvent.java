package android.os;

/** Stand-in for the host framework's short haptic event: a single tap with no duration. */
public class TransientEvent extends Event {
}
