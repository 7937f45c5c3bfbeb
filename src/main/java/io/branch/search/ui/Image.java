/*
 * Describes an image that can be written to a Parcel and that shows itself in whatever ImageView
 * is passed to load.
 */
package io.branch.search.ui;

import android.os.Parcelable;
import android.widget.ImageView;

public interface Image extends Parcelable {
    Companion companion = Companion.$$INSTANCE;

    void load(ImageView imageView);

    final class Companion {
        public static final Companion $$INSTANCE = new Companion();

        private Companion() {
        }
    }
}
