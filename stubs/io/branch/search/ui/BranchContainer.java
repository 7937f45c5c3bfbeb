package io.branch.search.ui;

import java.util.List;

/** Stand-in for the search SDK's result container (not served): a header and its entities. */
public class BranchContainer {
    private final String mHeader;
    private final List<BranchEntity> mContent;

    public BranchContainer(String header, List<BranchEntity> content) {
        mHeader = header;
        mContent = content;
    }

    public String getHeader() {
        return mHeader;
    }

    public List<BranchEntity> getContent() {
        return mContent;
    }
}
