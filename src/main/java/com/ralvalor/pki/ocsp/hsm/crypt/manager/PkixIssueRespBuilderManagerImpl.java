/*
 * Builds the objects that sign OCSP responses, using either a software key pair held in Constants
 * or a private key in a YUNHSM cipher device addressed by index and password. One builder overload
 * reads the global configuration and the other reads per-CA key material from a list.
 * buildContentSigner makes a standalone ContentSigner with the same device choice.
 */
package com.ralvalor.pki.ocsp.hsm.crypt.manager;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2KeyUtils;
import com.ralvalor.pki.issue.PkixIssueRespBuilder;
import com.ralvalor.pki.ocsp.core.Constants;
import com.ralvalor.pki.ocsp.core.enums.EncryDeviceTypeEnum;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.springframework.stereotype.Service;

@Service
public class PkixIssueRespBuilderManagerImpl implements PkixIssueRespBuilderManager{

	@Override
	public PkixIssueRespBuilder builderPkixIssueRespBuilder(List<X509Certificate> caCerts) {
		// A loaded software key pair takes precedence. Only when it is null does the builder fall
		// back to the device key index and password.
		if(null != Constants.SIGN_CERT_KEYPAIR)
			return new PkixIssueRespBuilder(Constants.SIGN_CERT_KEYPAIR, caCerts);
		else
			return new PkixIssueRespBuilder(Constants.PRIVATE_KEY_INDEX, Constants.PRIVATE_KEY_PASSWORD, caCerts,SdfCryptoType.YUNHSM);
	}
	/**
	 * 构建一个内容签名者
	 */
	public ContentSigner buildContentSigner() {


		try {
			ContentSigner contentSigner = null;
		    // The device path is taken when HSM is configured or when no software key pair is
		    // loaded, so the software branch never sees a null key pair.
		    if(EncryDeviceTypeEnum.HSM.value == Constants.CRYPT_DEVICE_TYPE || null == Constants.SIGN_CERT_KEYPAIR){//密码机签名
		    	SdfPrivateKey sdfPrivateKey = GMSSLSM2KeyUtils.genSdfPrivateKey(Constants.PRIVATE_KEY_INDEX,
						Constants.PRIVATE_KEY_PASSWORD);
		    	// The signer's algorithm identifier is the signature algorithm OID of the OCSP
		    	// signing certificate itself.
		    	contentSigner = new SdfContentSigner(SdfCryptoType.YUNHSM,
			    				new AlgorithmIdentifier(new ASN1ObjectIdentifier(Constants.OCSP_SIGN_CERT.getSigAlgOID())),
			    				sdfPrivateKey);
		    }else {//软算法签名
		    	

		    	// The software signer uses the signing certificate's signature algorithm name,
		    	// resolved through the BC provider.
		    	contentSigner = new JcaContentSignerBuilder(Constants.OCSP_SIGN_CERT.getSigAlgName())
		    			.setProvider("BC").build(Constants.SIGN_CERT_KEYPAIR.getPrivate());
		    }
		    return contentSigner;
		} catch (Exception e) {
			throw new RuntimeException("生成ContentSigner异常", e);
		}
	
	}

	
	@Override
	public PkixIssueRespBuilder builderPkixIssueRespBuilder(List<Object> caOcspList,
			String sdfCrytoType) {
		// Element 0 holds the CA certificates and element 2 the signing material; element 1 is not
		// read here.
		List<X509Certificate> caCerts = (List<X509Certificate>)caOcspList.get(0);
		Object signKeyOrPrivateKey = caOcspList.get(2);
		if(sdfCrytoType.equalsIgnoreCase(Constants.BC)) {
			return new PkixIssueRespBuilder((KeyPair)signKeyOrPrivateKey, caCerts);
		}
		// For any type other than BC, element 2 is a string array: entry 0 is a key index that
		// must parse as an integer, and entry 1 is its password.
		String[] privateKey = (String [])signKeyOrPrivateKey;
		return new PkixIssueRespBuilder(Integer.parseInt(privateKey[0]), privateKey[1],caCerts,SdfCryptoType.YUNHSM);
	}

}
