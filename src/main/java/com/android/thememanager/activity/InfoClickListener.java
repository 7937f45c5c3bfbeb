/*
 * Builds the dialog text from the resource the detail screen holds, leaving out parts that are
 * missing.
 */
package com.android.thememanager.activity;

import android.app.AlertDialog;
import android.view.View;

import miui.mihome.resourcebrowser.model.Resource;
import miui.resourcebrowser.util.ResourceHelper;

/**
 * The info button: shows the wallpaper's title, author, size and description.
 */
class InfoClickListener implements View.OnClickListener {
    final WallpaperDetailActivity owner;

    InfoClickListener(WallpaperDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View view) {
        Resource resource = owner.resource;
        // Nothing is shown until the screen has a resource.
        if (resource == null) {
            return;
        }
        StringBuilder message = new StringBuilder();
        message.append(owner.emptyIfNull(resource.getAuthor()));
        // A size of zero or less is left out.
        if (resource.getSize() > 0) {
            message.append('\n').append(ResourceHelper.formatFileSize(resource.getSize()));
        }
        if (resource.getDescription() != null) {
            message.append('\n').append(resource.getDescription());
        }
        // trim drops the leading newline left when the author part is empty, so a blank author
        // with a size gives a message that starts with the size line.
        new AlertDialog.Builder(owner)
                .setTitle(owner.emptyIfNull(resource.getTitle()))
                .setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
