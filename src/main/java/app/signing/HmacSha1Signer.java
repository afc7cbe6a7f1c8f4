/*
 * Computes an OAuth HMAC-SHA1 signature for a request and returns it Base64-encoded. The key comes
 * from the consumer and token secrets held by the inherited signer state, so both must be set
 * before sign is called. The signed text is the base string built from the request and its
 * collected parameters. getSignatureMethod reports the method name that goes with this signature.
 */
package app.signing;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oauth.signpost.OAuth;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.http.HttpRequest;
import oauth.signpost.signature.OAuthMessageSigner;
import oauth.signpost.signature.SignatureBaseString;

public class HmacSha1Signer extends OAuthMessageSigner {

    @Override
    public String sign(HttpRequest request,HttpParameters requestParameters)
    throws OAuthMessageSignerException {
        try {
            // The key is built from the two encoded secrets joined by '&'.
            String consumerSecret = OAuth.percentEncode(getConsumerSecret());
            
            String tokenSecret = OAuth.percentEncode(getTokenSecret());
            
            String sigKey = consumerSecret + '&' + tokenSecret;
            // The key and the base string are both turned into UTF-8 bytes; an unsupported charset
            // surfaces as UnsupportedEncodingException and is wrapped below.
            byte[] keyBytes = sigKey.getBytes("UTF-8");
            SecretKeySpec key = new SecretKeySpec(keyBytes, "HmacSHA1");

            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);

            // Build the signature base string.
            String sbs = new SignatureBaseString(request,requestParameters).generate();
            OAuth.debugOut("SBS", sbs);

            byte[] text = sbs.getBytes("UTF-8");
            byte[] sig = mac.doFinal(text);

            // trim strips any trailing whitespace or line break the Base64 encoder adds, so the
            // returned value can be placed directly in a header or parameter.
            return base64Encode(sig).trim();
        } catch (GeneralSecurityException e) {
            // Both checked failures are wrapped in OAuthMessageSignerException, the only checked exception sign
            // declares.
            throw new OAuthMessageSignerException(e);
        } catch (UnsupportedEncodingException e) {
            throw new OAuthMessageSignerException(e);
        }
    }

    @Override
    public String getSignatureMethod() {
        return "HMAC-SHA1";
    }

}
