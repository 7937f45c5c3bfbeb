package com.mi.globallauncher.advertise.data;

/** A game recommended on the search mask: where it sits, what it shows and where it leads. */
public class RecommendGameItem {
    private int index;
    private String name;
    private String icon;
    private String gameLink;
    private int gameLinkType;

    /** The slot the game takes in the grid. */
    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /** The icon's url. */
    public String getIcon() {
        return icon;
    }

    public String getGameLink() {
        return gameLink;
    }

    /** How the link opens. */
    public int getGameLinkType() {
        return gameLinkType;
    }
}
