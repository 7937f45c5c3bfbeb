package android.view.animation;

/** Stand-in for the host framework's TranslateAnimationStub. */
public interface TranslateAnimationStub {

}
