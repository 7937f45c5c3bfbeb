/*
 * Three playback states tracked by BatchMediaPlayer, which returns to UNDEFINED on stop.
 */
package com.miui.home.resourcebrowser;

enum PlayState {
	UNDEFINED, PLAYING, PAUSED
}
