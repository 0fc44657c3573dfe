// Stand-in for the maker's gmssl crypto library (not served by any registry): ContentSigner that
// signs through the HSM. The device is not rebuilt: its key at index N is the file "<N>.pem" (an
// encrypted PKCS#8 key, encrypted with the key's access password) in the folder named by the system
// property "yunhsm.key.dir" (default "stubs/yunhsm"), and the signature is computed in software.
package com.ralvalor.pki.gmssl.crypto.sdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/** Signs with the HSM key at the given index, in the given algorithm. */
public class SdfContentSigner implements ContentSigner {

    /** System property naming the folder of the stand-in device's key files. */
    public static final String KEY_DIR_PROPERTY = "yunhsm.key.dir";
    public static final String DEFAULT_KEY_DIR = "stubs/yunhsm";

    private final AlgorithmIdentifier sigAlg;
    private final Signature signature;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    /**
     * Opens the key (the device checks the access right here).
     * @throws IOException when the key file is missing or the password is wrong
     * @throws GeneralSecurityException when the algorithm is unknown or does not fit the key
     */
    public SdfContentSigner(SdfCryptoType cryptoType, AlgorithmIdentifier sigAlg, SdfPrivateKey key)
            throws IOException, GeneralSecurityException {
        this.sigAlg = sigAlg;
        PrivateKey privateKey = openKey(key);
        String algName = new DefaultAlgorithmNameFinder().getAlgorithmName(sigAlg);
        this.signature = Signature.getInstance(algName, "BC");
        this.signature.initSign(privateKey);
    }

    private static PrivateKey openKey(SdfPrivateKey key) throws IOException {
        Path file = Paths.get(System.getProperty(KEY_DIR_PROPERTY, DEFAULT_KEY_DIR), key.getIndex() + ".pem");
        if (!Files.isRegularFile(file)) {
            throw new IOException("HSM has no key at index " + key.getIndex() + " (" + file + ")");
        }
        Object pem;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.US_ASCII);
             PEMParser parser = new PEMParser(reader)) {
            pem = parser.readObject();
        }
        if (!(pem instanceof PKCS8EncryptedPrivateKeyInfo)) {
            throw new IOException("not an encrypted PKCS#8 key: " + file);
        }
        try {
            PrivateKeyInfo info = ((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider("BC")
                            .build(key.getPassword().toCharArray()));
            return new JcaPEMKeyConverter().setProvider("BC").getPrivateKey(info);
        } catch (Exception e) {
            throw new IOException("HSM refused access to key " + key.getIndex() + ": wrong password", e);
        }
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return sigAlg;
    }

    @Override
    public OutputStream getOutputStream() {
        return buffer;
    }

    @Override
    public byte[] getSignature() {
        try {
            signature.update(buffer.toByteArray());
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("HSM signing failed", e);
        } finally {
            buffer.reset();
        }
    }
}
