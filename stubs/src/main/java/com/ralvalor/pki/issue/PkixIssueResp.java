// Stand-in for the maker's PKIX issue protocol library (not served by any registry): the signed
// response to a PkixIssueReq (layout in PkixIssueReq).
package com.ralvalor.pki.issue;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * PkixIssueResp ::= SEQUENCE { tbsIssueResponse SEQUENCE { status ENUMERATED, requestHash OCTET STRING },
 *     signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }
 */
public class PkixIssueResp extends ASN1Object {

    private final ASN1Sequence tbsIssueResponse;
    private final AlgorithmIdentifier signatureAlgorithm;
    private final ASN1BitString signature;

    PkixIssueResp(ASN1Sequence tbsIssueResponse, AlgorithmIdentifier signatureAlgorithm, ASN1BitString signature) {
        this.tbsIssueResponse = tbsIssueResponse;
        this.signatureAlgorithm = signatureAlgorithm;
        this.signature = signature;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new DERSequence(new ASN1Encodable[] {
                tbsIssueResponse, signatureAlgorithm, signature });
    }
}
