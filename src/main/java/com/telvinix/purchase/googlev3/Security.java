package com.telvinix.purchase.googlev3;

import android.text.TextUtils;
import android.util.Base64;

import com.telvinix.diag.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data was signed by the holder of a store's RSA key.
 */
public final class Security {

	private static final String TAG = "TelvinixSecurity";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	private Security() {
	}

	/**
	 * @param base64PublicKey the store's X.509 RSA public key, Base64
	 * @param signedData the purchase data as the store sent it
	 * @param signature Base64 signature of signedData
	 * @return true only when the signature verifies; false on empty input or any failure
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			Log.e(TAG, "Purchase verification failed: missing data.");
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			if (verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				return true;
			}
			Log.e(TAG, "Signature verification failed.");
		} catch (Exception e) {
			Log.e(TAG, "Purchase verification failed: " + e);
		}
		return false;
	}
}
