/*
 * Fans carousel events out to the listener sets of a registry. It remembers the last selected
 * index it reported and drops a non-forced report whose new index equals it, which stops repeated
 * layouts from announcing index 0 again; clearSelectedPosition forgets that index. Listeners
 * should not change the registry while being called.
 */
package com.miui.miuiwidget.servicedelivery.view.carousel;

class CarouselChangedDispatcher {

    private final CarouselChangedListenerRegistryImpl registry;

    private int selectedPosition = -1;

    public CarouselChangedDispatcher(CarouselChangedListenerRegistryImpl registry) {
        this.registry = registry;
    }

    void clearSelectedPosition() {
        selectedPosition = -1;
    }

    public void dispatchChildAdded(int index) {
        for (Carousel.OnChildAddedListener listener : registry.onChildAddedListeners) {
            listener.onChildAdded(index);
        }
    }

    public void dispatchChildRemoved(int index) {
        for (Carousel.OnChildRemovedListener listener : registry.onChildRemovedListeners) {
            listener.onChildRemoved(index);
        }
    }

    public void dispatchSelectedChildChanged(int prevIndex, int curIndex, int direction, boolean forceDispatch) {
        if (curIndex == selectedPosition && !forceDispatch) {
            return;
        }
        selectedPosition = curIndex;
        for (Carousel.OnSelectedChildChangedListener listener : registry.onSelectedChildChangedListeners) {
            listener.onSelectedChildChanged(prevIndex, curIndex,direction);
        }
    }
}
