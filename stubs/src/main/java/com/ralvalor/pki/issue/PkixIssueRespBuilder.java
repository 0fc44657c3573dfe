// Stand-in for the maker's PKIX issue protocol library (not served by any registry): builds the
// signed PkixIssueResp (layout in PkixIssueReq), signing in software or through the HSM stand-in.
package com.ralvalor.pki.issue;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;

import java.io.OutputStream;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Builds PkixIssueResp signed with a software key pair or with an HSM key (index and password). */
public class PkixIssueRespBuilder {

    private final KeyPair keyPair;
    private final int keyIndex;
    private final String password;
    private final SdfCryptoType cryptoType;
    private final List<X509Certificate> certs; // accepted, not encoded (the layout has no place for it)

    /** Signs in software with the key pair. */
    public PkixIssueRespBuilder(KeyPair keyPair, List<X509Certificate> certs) {
        this.keyPair = keyPair;
        this.keyIndex = -1;
        this.password = null;
        this.cryptoType = null;
        this.certs = certs;
    }

    /** Signs through the HSM with the key at keyIndex; the key is opened at build time. */
    public PkixIssueRespBuilder(int keyIndex, String password, List<X509Certificate> certs, SdfCryptoType cryptoType) {
        this.keyPair = null;
        this.keyIndex = keyIndex;
        this.password = password;
        this.cryptoType = cryptoType;
        this.certs = certs;
    }

    /** Signs in the signature algorithm of signCert. */
    public PkixIssueResp build(PkixIssueReq req, TBSIssueResponseStatus status, X509Certificate signCert)
            throws Exception {
        return build(req, status, signCert.getSigAlgName());
    }

    /** @throws Exception e.g. when the HSM refuses the key (missing index, wrong password) */
    public PkixIssueResp build(PkixIssueReq req, TBSIssueResponseStatus status, String sigAlgName)
            throws Exception {
        byte[] requestHash = MessageDigest.getInstance("SHA-256").digest(req.getTBSIssueRequestEncoded());
        DERSequence tbs = new DERSequence(new ASN1Encodable[] {
                new ASN1Enumerated(status.getValue()), new DEROctetString(requestHash) });
        ContentSigner signer;
        if (keyPair != null) {
            signer = new JcaContentSignerBuilder(sigAlgName).setProvider("BC").build(keyPair.getPrivate());
        } else {
            signer = new SdfContentSigner(cryptoType,
                    new DefaultSignatureAlgorithmIdentifierFinder().find(sigAlgName),
                    GMSSLSM2KeyUtils.genSdfPrivateKey(keyIndex, password));
        }
        try (OutputStream out = signer.getOutputStream()) {
            out.write(tbs.getEncoded(ASN1Encoding.DER));
        }
        return new PkixIssueResp(tbs, signer.getAlgorithmIdentifier(), new DERBitString(signer.getSignature()));
    }
}
