/*
 * Adds protocol and SDK version headers to every request as an OkHttp interceptor, and sends an
 * encrypted form instead for some HTTPS GET and POST requests. The choice comes from a flag: an
 * X-MI-XFLAG header first, then the domain list, then the default. Flag 1 encrypts, 2 asks the
 * subclass, and 4 or any other value sends the request plain. The RSA key from the server
 * certificate on the live connection goes to EncryptHelper, which wraps the AES key sent in
 * X-MI-XKEY; subclasses supply the protocol version, the flag-2 decision and the encrypted body. A
 * response flagged 1 that has a body is buffered, gunzipped if needed and decrypted. Any failure
 * falls back to the plain request or the untouched response.
 */
package com.mi.encrypt.okhttp;

import android.text.TextUtils;
import android.util.Base64;

import com.mi.encrypt.EncryptHelper;
import com.mi.encrypt.VersionUtils;

import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocket;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

public abstract class EncryptInterceptor implements Interceptor {

    /**
     * This is the builder's own list instance, used for suffix matching of hosts.
     */
    private List<String> mEncryptDomainList;
    /**
     * When false, a host with no header and no list match gets flag 4 and is sent plain.
     */
    boolean mIsDefaultEncrypt;
    /**
     * May be null, in which case decryption failures are not reported.
     */
    private ExceptionReporter mExceptionReporter;

    EncryptInterceptor(EncryptInterceptor.Builder builder) {
        this.mIsDefaultEncrypt = builder.isDefaultEncrypt;
        this.mEncryptDomainList = builder.encryptDomainList;
        this.mExceptionReporter = builder.exceptionReporter;
    }

    /**
     * header() replaces any X-MI-XKEY or X-MI-XFLAG the subclass builder set. The key header joins
     * the key ID and the wrapped key with no separator. The flag is recomputed from the request
     * and is 1 or 2 on this path. Any exception, including one from the subclass, gives null, so
     * intercept falls back to the plain request.
     */
    private Request generateEncryptedRequest(Request request, RSAPublicKey rsaPublicKey) {
        try {
            String aesKey = EncryptHelper.getInstance().getEncryptedAESKey(rsaPublicKey);
            String aesKeyID = EncryptHelper.getInstance().getAESKeyID();
            return generateEncryptedRequestInner(request)
                    .header("X-MI-XKEY", aesKeyID + aesKey)
                    .header("X-MI-XFLAG", String.valueOf(getRequestEncryptFlag(request)))
                    .build();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String sv = VersionUtils.getSdkVersion();
        // addHeader appends, so a caller that already set either header ends up sending two
        // values.
        request = request.newBuilder()
                .addHeader("X-MI-XPROTOCOL", getProtocolVersion())
                .addHeader("X-MI-XVERSION", sv).build();

        // This plain path goes through chainProceed(false), which strips any X-MI-XFLAG or
        // X-MI-XKEY the caller supplied.
        if (!checkIsNeedEncrypt(request)) {
            return chainProceed(chain, request, false);
        }

        // OkHttp gives a connection only in network-interceptor chains. For an application
        // interceptor it is null, the resulting exception is caught, and the request is sent
        // plain.
        RSAPublicKeyInfo  rsaPublicKeyInfo = getRSAPublicKeyInfo(chain.connection());
        if (rsaPublicKeyInfo == null || rsaPublicKeyInfo.rsaPublicKey == null) {
            return chainProceed(chain, request, false);
        }
        Request encryptRequest = generateEncryptedRequest(request, rsaPublicKeyInfo.rsaPublicKey);
        if (encryptRequest == null) {
            return chainProceed(chain, request, false);
        }

        // Passing true keeps the key and flag headers added by generateEncryptedRequest.
        Response encryptResponse = chainProceed(chain, encryptRequest, true);
        Response decryptResponse = encryptResponse;
        // Decryption happens only when the response's own X-MI-XFLAG is exactly 1 and it has a
        // body; any other response is returned as received.
        if (checkIsNeedDecrypt(encryptResponse)) {
            Response tmpResponse = generateDecryptedResponse(rsaPublicKeyInfo, encryptResponse);
            if (tmpResponse != null) {
                decryptResponse = tmpResponse;
            }
        }

        return decryptResponse;
    }

    private Response generateDecryptedResponse(RSAPublicKeyInfo rsaPublicKeyInfo, Response encryptResponse) {
        byte[] responseBodyBytes = null;
        byte[] decryptBytes;
        try {
            ResponseBody originResponseBody = encryptResponse.body();
            String contentType = encryptResponse.header("Content-Type");
            long contentLength = originResponseBody.contentLength();
            BufferedSource source = originResponseBody.source();
            // Buffers the whole body in memory. The clones below read copies, so if decryption
            // fails, the original response returned by the catch block still holds its body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            Headers zipHeader = null;
            ResponseBody responseBody;
            // A gzipped body is inflated first; its length becomes unknown (-1), and
            // Content-Encoding and Content-Length are dropped because they describe the compressed
            // bytes.
            if ("gzip".equalsIgnoreCase(encryptResponse.header("Content-Encoding")))  {
                GzipSource gzippedResponseBody = new GzipSource(buffer.clone());
                responseBody = new RealResponseBody(contentType, -1L, Okio.buffer(gzippedResponseBody));
                Headers strippedHeaders = encryptResponse.headers().newBuilder().removeAll("Content-Encoding").removeAll("Content-Length").build();
                zipHeader = strippedHeaders;
            } else {
                responseBody = new RealResponseBody(contentType, contentLength, buffer.clone());
            }

            responseBodyBytes = responseBody.bytes();
            decryptBytes = EncryptHelper.getInstance().decrypt(responseBodyBytes);
            Response.Builder builder = encryptResponse.newBuilder();
            if (zipHeader != null) {
                builder.headers(zipHeader);
            }
            // Keeps the media type of the original body while replacing its bytes with the
            // decrypted ones.
            ResponseBody responseBodyNew = ResponseBody.create(originResponseBody.contentType(), decryptBytes);
            // Uses header, so a Content-Length still present on a response that was not gzipped
            // is replaced by the new one.
            return builder.header("Content-Length", String.valueOf(responseBodyNew.contentLength())).body(responseBodyNew).build();
        } catch (Exception e) {
            // responseBodyBytes is still null when the failure happens before the body is read,
            // and the report then has no body entry.
            wrapperReportMessage(e, encryptResponse, responseBodyBytes, rsaPublicKeyInfo);
            e.printStackTrace();
            return encryptResponse;
        }
    }

    /**
     * Builds a map of H_-prefixed strings: the key ID, the server key, the certificate chain dump,
     * both header sets, the response summary and the exception's stack frames joined by "|".
     * Nothing is sent without a reporter, a response or a server key.
     */
    private void wrapperReportMessage(Exception e, Response response, byte[] responseBodyBytes, RSAPublicKeyInfo rsaPublicKeyInfo) {
        if ( mExceptionReporter == null || response == null) {
            return;
        }
        if (rsaPublicKeyInfo == null || rsaPublicKeyInfo.rsaPublicKey==null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        if (e != null) {
            StackTraceElement[] stackTrace = e.getStackTrace();

            for (int i = 0; i < stackTrace.length; i++) {
                sb.append(stackTrace[i].toString());
                sb.append("|");
            }
        }
        String requestHeaders = response.request().headers().toString();
        String responseHeaders = (response.headers() == null) ? "" : response.headers().toString();
        String responseString = response.toString();
        data.put("H_AESKeyID", EncryptHelper.getInstance().getAESKeyID());
        data.put("H_RsaPublicKey", rsaPublicKeyInfo.rsaPublicKey.toString());
        data.put("H_CertificatePath", rsaPublicKeyInfo.certificatePathInfo);
        data.put("H_RequestHeaders", requestHeaders);
        data.put("H_ResponseHeaders", responseHeaders);
        data.put("H_Response", responseString);
        data.put("H_Crash", sb.toString());
        if (responseBodyBytes != null) {
            // NO_WRAP keeps the Base64 body on a single line.
            data.put("H_ServerBodyBytes", Base64.encodeToString(responseBodyBytes, Base64.NO_WRAP));
        }
        if (mExceptionReporter == null) {
            return;
        }
        mExceptionReporter.callbackException(data);
    }

    /**
     * When the flag is false, removes any caller-supplied X-MI-XFLAG and X-MI-XKEY, so a request
     * sent plain never carries them. A builder is created only if one of them is present;
     * otherwise the request passes through unchanged.
     */
    private Response chainProceed(Chain chain, Request request, boolean checkXMIXFLagHeaderIsAdded) throws IOException {
        if (!checkXMIXFLagHeaderIsAdded) {
            Set<String> allHeaders = request.headers().names();
            Request.Builder requestBuilder = null;
            if (allHeaders.contains("X-MI-XFLAG")) {
                requestBuilder = request.newBuilder().removeHeader("X-MI-XFLAG");
            }
            if (allHeaders.contains("X-MI-XKEY")) {
                if (requestBuilder == null) {
                    requestBuilder = request.newBuilder();
                }
                requestBuilder.removeHeader("X-MI-XKEY");
            }
            if (requestBuilder != null) {
                request = requestBuilder.build();
            }
        }
        return chain.proceed(request);
    }

    /**
     * Examples: an HTTPS POST to a listed host with no flag header returns true; a PUT or any
     * plain-HTTP request returns false whatever the flag.
     */
    private boolean checkIsNeedEncrypt(Request request) {
        if (!request.isHttps()) {
            return false;
        } else if (!"GET".equalsIgnoreCase(request.method()) && !"POST".equalsIgnoreCase(request.method())) {
            return false;
        } else {
            int requestEncryptFlag = getRequestEncryptFlag(request);
            if (requestEncryptFlag ==  1) {
                return true;
            } else if (requestEncryptFlag ==  2) {
                return checkRequestNeedEncrypt(request);
            } else if (requestEncryptFlag ==  4) {
                return false;
            } else {
                return false;
            }
        }
    }

    private boolean checkIsNeedDecrypt(Response response) {
        int responseDecryptFlag = getResponseDecryptFlag(response);
        if (responseDecryptFlag ==  1) {
            return HttpHeaders.hasBody(response);
        } else {
            return false;
        }
    }

    /**
     * Uses the first peer certificate, which is the server's own. A key that is not RSA fails the
     * cast, and an empty chain fails the index; either exception gives null, and the request is
     * then sent plain.
     */
    private RSAPublicKeyInfo getRSAPublicKeyInfo(Connection connection) {
        try {
            SSLSocket sslSocket = (SSLSocket)connection.socket();
            Certificate[] serverCertificates = sslSocket.getSession().getPeerCertificates();
            Certificate certificate = serverCertificates[0];
            RSAPublicKey rsaPublicKey = (RSAPublicKey)certificate.getPublicKey();
            return new RSAPublicKeyInfo(serverCertificates, rsaPublicKey);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Precedence: a valid header value wins, then a domain-list match, then the default. Example:
     * with no header, host "api.example.com" and a list entry "example.com", the result is 1.
     */
    protected int getRequestEncryptFlag(Request request) {
        int res = encryptFlagStringToInt(request.header("X-MI-XFLAG"));
        if (res != 0) {
            return res;
        }
        HttpUrl httpUrl = request.url();
        if (httpUrl != null && isInEncryptDomainList(httpUrl.host())) {
            return 1;
        }
        return (mIsDefaultEncrypt ?1 : 4);
    }

    /**
     * Matching is a plain string suffix, so an entry "example.com" also matches "myexample.com".
     */
    private boolean isInEncryptDomainList(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (mEncryptDomainList == null || mEncryptDomainList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mEncryptDomainList.size(); i++) {
            if (host.endsWith(mEncryptDomainList.get(i))) {
                return true;
            }
        }
        return false;
    }

    private int getResponseDecryptFlag(Response response) {
        return encryptFlagStringToInt(response.header("X-MI-XFLAG"));
    }

    /**
     * Only 1, 2 and 4 pass through; anything else maps to 0, for example "3", "abc" or " 1", since
     * parseInt rejects the space.
     */
    private int encryptFlagStringToInt(String encryptFlagString) {
        if (TextUtils.isEmpty(encryptFlagString)) {
            return 0;
        }
        try {
            int encryptFlag = Integer.parseInt(encryptFlagString);
            switch (encryptFlag) {
                case 1:
                    return 1;
                case 2:
                    return 2;
                case 4:
                    return 4;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Sent in X-MI-XPROTOCOL on every request, encrypted or not.
     */
    protected abstract String getProtocolVersion();

    /**
     * Consulted only when the request's flag resolves to 2.
     */
    protected abstract boolean checkRequestNeedEncrypt(Request request);

    /**
     * Returns a builder for the encrypted request, to which the key and flag headers are then
     * added; throwing makes the request go out plain.
     */
    protected abstract Request.Builder generateEncryptedRequestInner(Request request) throws Exception;

    /**
     * Pairs the server key with a text dump of the certificate chain, used only in exception
     * reports; the dump is built for each encrypted request.
     */
    private static class RSAPublicKeyInfo {
        private String certificatePathInfo;
        private RSAPublicKey rsaPublicKey;

        private RSAPublicKeyInfo(Certificate[] serverCertificates, RSAPublicKey rsaPublicKey) {
            certificatePathInfo = dumpCertificatePathInfo(serverCertificates);
            this.rsaPublicKey = rsaPublicKey;
        }

        /**
         * Each certificate yields a "---Certs[i]---" line, then its issuer and subject if it is
         * X.509, then its public key, each on its own line.
         */
        private static String dumpCertificatePathInfo(Certificate[] serverCertificates) {
            StringBuilder sb = new StringBuilder();
            if (serverCertificates != null) {
                for (int i=0; i<serverCertificates.length; i++) {
                    Certificate certificate = serverCertificates[i];
                    sb.append("---Certs[");
                    sb.append(i);
                    sb.append("]---\n");
                    if (certificate instanceof X509Certificate) {
                        X509Certificate x509Certificate = (X509Certificate)certificate;
                        sb.append(x509Certificate.getIssuerX500Principal().toString());
                        sb.append("\n");
                        sb.append(x509Certificate.getSubjectX500Principal().toString());
                        sb.append("\n");
                    }
                    sb.append(certificate.getPublicKey().toString());
                    sb.append("\n");
                }
            }
            return sb.toString();
        }
    }

    /**
     * The package-private interceptor constructor reads these fields, so concrete builders and
     * interceptors must sit in this package. The domain list is handed over as the same instance,
     * and setEncryptDomainList adds to it rather than replacing it.
     */
    public static abstract class Builder {
        private List<String> encryptDomainList = new ArrayList<>();
        private boolean isDefaultEncrypt = false;
        private ExceptionReporter exceptionReporter;

        public Builder() {

        }

        public EncryptInterceptor.Builder setEncryptDomainList(List<String> encryptDomainList) {
            this.encryptDomainList.addAll(encryptDomainList);
            return this;
        }

        public EncryptInterceptor.Builder setDefaultEncrypt(boolean isDefaultEncrypt) {
            this.isDefaultEncrypt = isDefaultEncrypt;
            return this;
        }

        public EncryptInterceptor.Builder setExceptionReporter(ExceptionReporter exceptionReporter) {
            this.exceptionReporter = exceptionReporter;
            return this;
        }

        public abstract EncryptInterceptor build();
    }

    /**
     * Receives the report map built by wrapperReportMessage on the thread that runs the
     * interceptor.
     */
    public interface ExceptionReporter {
        public void callbackException(Map<String, Object> hashMap);
    }

}
