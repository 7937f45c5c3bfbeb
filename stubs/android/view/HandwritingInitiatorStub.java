package android.view;

import java.util.List;

/** Stand-in for the host framework's HandwritingInitiatorStub. */
public class HandwritingInitiatorStub {
    public void init(HandwritingInitiator handwritingInitiator) { }

    public View getBestCandidateViewAfterExpand(View bestCandidate, float x, float y, boolean isHover, List<HandwritingInitiator.HandwritableViewInfo> handwritableViewInfos) { return null; }

    public void onViewAttachedToWindow(View v) { }

    public boolean isHandwritingEnabled() { return false; }
}
