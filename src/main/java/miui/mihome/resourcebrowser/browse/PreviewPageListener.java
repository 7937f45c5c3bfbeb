package miui.mihome.resourcebrowser.browse;

import miui.widget.ScreenView;

/**
 * Loads the images around the preview page that became current.
 */
class PreviewPageListener implements ScreenView.ScreenChangeListener {
    final ResourceDetailActivity owner;

    PreviewPageListener(ResourceDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onScreenChanged(int currentScreen) {
        owner.updatePreviewWindow(currentScreen);
    }
}
