// Stand-in for the maker's PKIX issue protocol library (not served by any registry): issueType values.
package com.ralvalor.pki.issue;

/** The issueType INTEGER of a TBSIssueRequest. */
public enum TBSIssueType {
    UPDATE_ROOT_CERTIFICATE(0),
    SEND_CERTIFICATE_STATUS(4);

    private final int type;

    TBSIssueType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
