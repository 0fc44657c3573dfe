// Stand-in for the maker's gmssl crypto library (not served by any registry): digest calculators
// (SHA-1, SHA-256, SHA-384, SM3, ...) handed on to BouncyCastle's "BC" provider.
package com.ralvalor.pki.gmssl.operator;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/** DigestCalculatorProvider over the "BC" provider. */
public class GMSSLDigestCalculatorProvider implements DigestCalculatorProvider {

    @Override
    public DigestCalculator get(AlgorithmIdentifier digestAlgorithm) throws OperatorCreationException {
        return new JcaDigestCalculatorProviderBuilder().setProvider("BC").build().get(digestAlgorithm);
    }
}
