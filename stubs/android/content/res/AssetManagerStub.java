package android.content.res;

/** Stand-in for the host framework's AssetManagerStub. */
public class AssetManagerStub {

}
