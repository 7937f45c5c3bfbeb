package android.hardware.face;

/** Stand-in for the host framework's MiuiFaceConstants. */
public interface MiuiFaceConstants {

}
