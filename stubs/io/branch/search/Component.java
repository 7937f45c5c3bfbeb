package io.branch.search;

/** Stand-in for the search SDK's named component (not served). */
public final class Component {
    private final String mName;

    public Component(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
