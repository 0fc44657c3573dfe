// Stand-in for the maker's PKIX issue protocol library (not served by any registry): the signed
// request a CA sends to /certStatusSync. DER layout:
//
//   PkixIssueReq ::= SEQUENCE { tbsIssueRequest TBSIssueRequest, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }
//   TBSIssueRequest ::= SEQUENCE { issueType INTEGER, issueList SEQUENCE OF (CertStatus | Certificate) }
//   CertStatus ::= SEQUENCE { certId CertID (RFC 6960), status INTEGER, statusReasonCode INTEGER, statusTime GeneralizedTime, beforeTime GeneralizedTime, endTime GeneralizedTime }
//   PkixIssueResp ::= SEQUENCE { tbsIssueResponse SEQUENCE { status ENUMERATED, requestHash OCTET STRING (SHA-256 of the DER of the request's tbsIssueRequest) }, signatureAlgorithm AlgorithmIdentifier, signature BIT STRING }
//
// issueType: 4 = SEND_CERTIFICATE_STATUS (CertStatus entries), 0 = UPDATE_ROOT_CERTIFICATE (Certificate
// entries, RFC 5280). The signature is over the DER of tbsIssueRequest.
package com.ralvalor.pki.issue;

import com.ralvalor.pki.asn1.issue.CertStatus;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/** A parsed PkixIssueReq. */
public class PkixIssueReq {

    private final ASN1Sequence tbsIssueRequest;
    private final ASN1Integer issueType;
    private final AlgorithmIdentifier signatureAlgorithm;
    private final byte[] signature;
    private final List<CertStatus> certStatusList = new ArrayList<>();
    private final List<Certificate> certificates = new ArrayList<>();

    /** @throws IOException when encoded is not a PkixIssueReq in DER */
    public PkixIssueReq(byte[] encoded) throws IOException {
        try {
            ASN1Sequence req = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(encoded));
            if (req.size() != 3) {
                throw new IOException("PkixIssueReq needs 3 elements, got " + req.size());
            }
            tbsIssueRequest = ASN1Sequence.getInstance(req.getObjectAt(0));
            signatureAlgorithm = AlgorithmIdentifier.getInstance(req.getObjectAt(1));
            ASN1BitString bits = ASN1BitString.getInstance(req.getObjectAt(2));
            signature = bits.getOctets();
            if (tbsIssueRequest.size() != 2) {
                throw new IOException("TBSIssueRequest needs 2 elements, got " + tbsIssueRequest.size());
            }
            issueType = ASN1Integer.getInstance(tbsIssueRequest.getObjectAt(0));
            for (ASN1Encodable item : ASN1Sequence.getInstance(tbsIssueRequest.getObjectAt(1))) {
                // CertStatus has 6 elements, Certificate 3.
                if (ASN1Sequence.getInstance(item).size() == 6) {
                    certStatusList.add(CertStatus.getInstance(item));
                } else {
                    certificates.add(Certificate.getInstance(item));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("malformed PkixIssueReq: " + e.getMessage(), e);
        }
    }

    /** @return the issue type, or null for an unknown issueType value */
    public TBSIssueType getTBSIssueType() {
        for (TBSIssueType t : TBSIssueType.values()) {
            if (issueType.getValue().equals(BigInteger.valueOf(t.getType()))) {
                return t;
            }
        }
        return null;
    }

    /** The CertStatus entries of issueList, in order. */
    public List<CertStatus> getCertStatusList() {
        return new ArrayList<>(certStatusList);
    }

    /** The Certificate entries of issueList, in order, loaded through the "BC" provider. */
    public List<X509Certificate> getCertificateList() throws GeneralSecurityException, IOException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", "BC");
        List<X509Certificate> list = new ArrayList<>();
        for (Certificate cert : certificates) {
            list.add((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert.getEncoded())));
        }
        return list;
    }

    /** @return true when the signature verifies with the public key of one of the certificates */
    public boolean verifySignatureByBC(List<X509Certificate> certs) throws GeneralSecurityException, IOException {
        return verifySignature(certs);
    }

    /** HSM variant: computes in software what the device would. */
    public boolean verifySignatureBySdf(List<X509Certificate> certs, SdfCryptoType cryptoType)
            throws GeneralSecurityException, IOException {
        return verifySignature(certs);
    }

    private boolean verifySignature(List<X509Certificate> certs) throws GeneralSecurityException, IOException {
        if (certs == null) {
            return false;
        }
        String algName = new DefaultAlgorithmNameFinder().getAlgorithmName(signatureAlgorithm);
        byte[] tbs = getTBSIssueRequestEncoded();
        for (X509Certificate cert : certs) {
            if (cert != null && GMSSLBCSignUtils.verifySignature(algName, cert.getPublicKey(), tbs, signature)) {
                return true;
            }
        }
        return false;
    }

    /** DER of tbsIssueRequest (what is signed, and what the response hashes). */
    byte[] getTBSIssueRequestEncoded() throws IOException {
        return tbsIssueRequest.getEncoded(ASN1Encoding.DER);
    }
}
