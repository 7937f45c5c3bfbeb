package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/** Stand-in for the MagicIndicator title contract (not served): told when its page is selected or left. */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
