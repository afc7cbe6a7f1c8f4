/*
 * Checks HmacSha1Signer against a well-known OAuth 1.0 signing example, giving the known secrets,
 * request and parameters and expecting the known base64 signature and method name.
 */
package app.signing

import oauth.signpost.http.HttpParameters
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import se.akerfeldt.okhttp.signpost.OkHttpRequestAdapter

class HmacSha1SignerTest {
    @Test
    fun signsTheOAuthCoreWorkedExample() {
        // OAuth Core 1.0, Appendix A.5: the photos.example.net request and its known signature.
        val signer = HmacSha1Signer()
        // The consumer and token secrets together make the HMAC key.
        signer.consumerSecret = "kd24iq12o263ja94"
        signer.tokenSecret = "pfsferu6ol9j7j98"
        // The query parameters are in the URL and are also listed in params below.
        val request = OkHttpRequestAdapter(Request.Builder().url("http://photos.example.net/photos?file=vacation.jpg&size=original").build())
        val params = HttpParameters()
        // Both the oauth_ entries and the request's own parameters are signed, sorted into the
        // base string.
        mapOf("oauth_consumer_key" to "dpx95u4j0o4d8s18", "oauth_token" to "nnpp935s01sl7vtp",
            "oauth_signature_method" to "HMAC-SHA1", "oauth_timestamp" to "1191242096", "oauth_nonce" to "kllo9940pd9333jh",
            "oauth_version" to "1.0", "file" to "vacation.jpg", "size" to "original").forEach { (k, v) -> params.put(k, v) }
        assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", signer.sign(request, params))
        assertEquals("HMAC-SHA1", signer.signatureMethod)
    }
}
