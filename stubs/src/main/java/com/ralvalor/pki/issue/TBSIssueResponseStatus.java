// Stand-in for the maker's PKIX issue protocol library (not served by any registry): response status.
package com.ralvalor.pki.issue;

/** The status ENUMERATED of a PkixIssueResp. */
public enum TBSIssueResponseStatus {
    Normal(0),
    Error(1);

    private final int value;

    TBSIssueResponseStatus(int value) {
        this.value = value;
    }

    /** The ENUMERATED value. */
    public int getValue() {
        return value;
    }
}
