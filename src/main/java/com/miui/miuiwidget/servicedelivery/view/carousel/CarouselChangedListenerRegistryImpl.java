/*
 * Keeps the carousel's listeners in three HashSets, one per event kind, which the dispatcher
 * iterates directly through the public fields. Adding a listener that is already present has no
 * effect, so each one is called once per event, and removing one that was never added does
 * nothing. HashSet gives no ordering, so listeners must not rely on being called before or after
 * one another.
 */
package com.miui.miuiwidget.servicedelivery.view.carousel;

import java.util.HashSet;
import java.util.Set;

public class CarouselChangedListenerRegistryImpl implements CarouselChangedListenerRegistry {

    /**
     * Public so the dispatcher in the same package can iterate them; the set references never
     * change.
     */
    public final Set<Carousel.OnChildAddedListener> onChildAddedListeners = new HashSet<>();
    public final Set<Carousel.OnChildRemovedListener> onChildRemovedListeners = new HashSet<>();
    public final Set<Carousel.OnSelectedChildChangedListener> onSelectedChildChangedListeners = new HashSet<>();

    @Override
    public void addOnChildAddedListener(Carousel.OnChildAddedListener addListener) {
        onChildAddedListeners.add(addListener);
    }

    @Override
    public void addOnChildRemovedListener(Carousel.OnChildRemovedListener removeListener) {
        onChildRemovedListeners.add(removeListener);
    }

    @Override
    public void addOnSelectedChildChangedListeners(Carousel.OnSelectedChildChangedListener selectedListener) {
        onSelectedChildChangedListeners.add(selectedListener);
    }

    @Override
    public void removeOnChildAddedListener(Carousel.OnChildAddedListener addListener){
        onChildAddedListeners.remove(addListener);
    }

    @Override
    public void removeOnChildRemovedListener(Carousel.OnChildRemovedListener removeListener){
        onChildRemovedListeners.remove(removeListener);
    }

    @Override
    public void removeOnSelectedChildChangedListeners(Carousel.OnSelectedChildChangedListener selectedListener){
        onSelectedChildChangedListeners.remove(selectedListener);
    }
}
