package android.graphics;

/** Stand-in for the host framework's MiuiForceDarkConfigManager. */
public interface MiuiForceDarkConfigManager {

}
