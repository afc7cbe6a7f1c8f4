package app.signing;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import c.a.OAuthHelper;
import c.a.a.SignException;
import c.a.b.SignRequest;
import c.a.b.SignResponse;

/**
 * Signs with HMAC-SHA1, keyed by the consumer and token secrets, and returns the Base64 signature.
 */
public class HmacSha1Signer extends SignerBase {

    @Override
    public String sign(SignRequest request,SignResponse response)
    throws SignException {
        try {
            // The key is built from the two encoded secrets joined by '&'.
            String oauthToken = OAuthHelper.percentEncode(getConsumerSecret());
            
            String oauthTokenSecret = OAuthHelper.percentEncode(getTokenSecret());
            
            String sigKey = oauthToken + '&' + oauthTokenSecret;
            byte[] keyBytes = sigKey.getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            // Build the signature base string.
            String sbs = new SignatureBaseString(request,response).generate();
            OAuthHelper.debugOut("SBS", sbs);

            byte[] text = sbs.getBytes("UTF-8");
            byte[] sig = mac.doFinal(text);

            // trim removes any leading or trailing whitespace from the Base64 text before it is
            // returned.
            return encodeBase64(sig).trim();
        } catch (GeneralSecurityException e) {
            // Both checked failures are wrapped in SignException, the only checked exception sign
            // declares.
            throw new SignException(e);
        } catch (UnsupportedEncodingException e) {
            throw new SignException(e);
        }
    }

    @Override
    public String getAlgorithm() {
        // Keep in step with the HmacSHA1 Mac that sign uses.
        return "HMAC-SHA1";
    }

}
