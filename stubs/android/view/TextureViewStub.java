package android.view;

/** Stand-in for the host framework's TextureViewStub. */
public class TextureViewStub {

}
