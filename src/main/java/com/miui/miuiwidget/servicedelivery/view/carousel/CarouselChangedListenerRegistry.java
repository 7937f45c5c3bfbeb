/*
 * Public face of the carousel's listener sets: callers register and unregister listeners for child
 * additions, child removals and selection changes through it, obtained from
 * Carousel.getChangedListenerRegistry.
 */
package com.miui.miuiwidget.servicedelivery.view.carousel;

public interface CarouselChangedListenerRegistry {

    void addOnChildAddedListener(Carousel.OnChildAddedListener listener);

    void addOnChildRemovedListener(Carousel.OnChildRemovedListener listener);

    void addOnSelectedChildChangedListeners(Carousel.OnSelectedChildChangedListener listener);

    void removeOnChildAddedListener(Carousel.OnChildAddedListener listener);

    void removeOnChildRemovedListener(Carousel.OnChildRemovedListener listener);

    void removeOnSelectedChildChangedListeners(Carousel.OnSelectedChildChangedListener listener);
}
