// Stand-in for the maker's PKIX issue protocol library (not served by any registry): one
// certificate status entry of a PkixIssueReq (layout in com.ralvalor.pki.issue.PkixIssueReq).
package com.ralvalor.pki.asn1.issue;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ocsp.CertID;

/**
 * CertStatus ::= SEQUENCE { certId CertID, status INTEGER, statusReasonCode INTEGER,
 *     statusTime GeneralizedTime, beforeTime GeneralizedTime, endTime GeneralizedTime }
 */
public class CertStatus extends ASN1Object {

    private final CertID certId;
    private final ASN1Integer status;
    private final ASN1Integer statusReasonCode;
    private final ASN1GeneralizedTime statusTime;
    private final ASN1GeneralizedTime beforeTime;
    private final ASN1GeneralizedTime endTime;

    private CertStatus(ASN1Sequence seq) {
        if (seq.size() != 6) {
            throw new IllegalArgumentException("CertStatus needs 6 elements, got " + seq.size());
        }
        certId = CertID.getInstance(seq.getObjectAt(0));
        status = ASN1Integer.getInstance(seq.getObjectAt(1));
        statusReasonCode = ASN1Integer.getInstance(seq.getObjectAt(2));
        statusTime = ASN1GeneralizedTime.getInstance(seq.getObjectAt(3));
        beforeTime = ASN1GeneralizedTime.getInstance(seq.getObjectAt(4));
        endTime = ASN1GeneralizedTime.getInstance(seq.getObjectAt(5));
    }

    /** @throws IllegalArgumentException when obj is not a CertStatus */
    public static CertStatus getInstance(Object obj) {
        if (obj instanceof CertStatus) {
            return (CertStatus) obj;
        }
        if (obj != null) {
            return new CertStatus(ASN1Sequence.getInstance(obj));
        }
        return null;
    }

    public CertID getCertId() {
        return certId;
    }

    public ASN1Integer getStatus() {
        return status;
    }

    /** The statusReasonCode (name kept as the callers spell it). */
    public ASN1Integer getStatusReasonRode() {
        return statusReasonCode;
    }

    public ASN1GeneralizedTime getStatusTime() {
        return statusTime;
    }

    public ASN1GeneralizedTime getBeforeTime() {
        return beforeTime;
    }

    public ASN1GeneralizedTime getEndTime() {
        return endTime;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector(6);
        v.add(certId);
        v.add(status);
        v.add(statusReasonCode);
        v.add(statusTime);
        v.add(beforeTime);
        v.add(endTime);
        return new DERSequence(v);
    }
}
