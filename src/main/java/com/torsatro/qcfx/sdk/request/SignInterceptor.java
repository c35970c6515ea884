/*
 * Rewrites every POST request before it is sent. An internal url_name header chooses a base
 * address from AppConfig, whose scheme, host and port replace the request's own. The body is
 * rebuilt as a form with request_time, ext_info device JSON and a sign field added. buildSign
 * sorts the parameters by key, joins them as key=value pairs, URL-encodes the result, RSA-encrypts
 * it in blocks and Base64-encodes the ciphertext. Requests with other methods pass through
 * unchanged.
 */
package com.torsatro.qcfx.sdk.request;

import android.text.TextUtils;
import android.util.Log;

import com.torsatro.qcfx.common.utils.EncodeUtils;
import com.torsatro.qcfx.common.utils.LogUtils;
import com.torsatro.qcfx.sdk.config.AppConfig;
import com.torsatro.qcfx.sdk.device.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class SignInterceptor implements Interceptor {

    private static final String KEY_ALGORITHM_RSA = "RSA";

    /**
     * Returns the Base64 ciphertext of the sorted, URL-encoded parameter string, or null if key
     * loading or encryption throws.
     */
    public final String buildSign(Map<String, String> ps) {
        StringBuffer buffer = new StringBuffer();

        //根据ps的key进行排序
        TreeMap<String, String> sortedMap = ps.isEmpty() ? null : new TreeMap<String, String>(new KeyOrderComparator(this));
        sortedMap.putAll(ps);

        Iterator iter = sortedMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object val = entry.getValue();

            // Null values are left out of the signed string entirely rather than written as empty.
            if (val != null) {
                buffer.append(key).append("=").append(val.toString()).append("&");
            }
        }

        String urlstr = buffer.toString();
        // Drops the & left after the last pair.
        urlstr = urlstr.substring(0, urlstr.length() - 1);

        String enstr = "";
        if (urlstr != null && !urlstr.equals("")) {
            try {
                // The whole joined string is encoded at once, so = and & are escaped too: a=1&b=2
                // becomes a%3D1%26b%3D2.
                enstr = URLEncoder.encode(new String(urlstr.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception e) {

            }
        }
        try {
            // Base64 text of an X.509-encoded public key, the form X509EncodedKeySpec expects.
            String keyStr = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJoSTxp3DN2fMKRZrPaUro4pFCkCoQpUv0fKqc0/dyn3tkZLA53g8hdyi7DSwhoeq53SAeD2sNbgfTtuFrjdsRsCAwEAAQ==";
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(
                    EncodeUtils.base64Decode(keyStr));
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM_RSA);
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

            // 对数据加密
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Each chunk is encrypted on its own. For example, 120 input bytes split into chunks
            // of 53, 53 and 14 bytes, and their ciphertexts are joined in that order.
            int maxBlock = 53;
            byte[] inputBytes = enstr.getBytes("UTF-8");
            // 分段加密，每段最多 maxBlock 字节
            int inputLen = inputBytes.length;
            int offSet = 0;
            byte[] resultBytes = {};
            byte[] cache = {};
            int i = 0;
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > maxBlock) {
                    cache = cipher.doFinal(inputBytes, offSet, maxBlock);
                } else {
                    cache = cipher.doFinal(inputBytes, offSet, inputLen - offSet);
                }
                resultBytes = Arrays.copyOf(resultBytes, resultBytes.length
                        + cache.length);
                System.arraycopy(cache, 0, resultBytes, resultBytes.length
                        - cache.length, cache.length);
                i++;
                // The offset is computed from the block count rather than incremented, giving 0,
                // 53, 106 and so on.
                offSet = i * maxBlock;
            }
            byte[] result = resultBytes;

            ByteArrayOutputStream outputStream = new java.io.ByteArrayOutputStream();
            outputStream.write(result, 0, result.length);
            result = outputStream.toByteArray();
            outputStream.close();
            return new String(EncodeUtils.base64Encode(result), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // One timestamp per call, used only when the caller sent no request_time.
        final String timeStr = String.valueOf(System.currentTimeMillis());

        Request request = chain.request();
        if (request.method().equals("POST")) {
            HttpUrl url = request.url();

            Request.Builder builder = request.newBuilder();
            // Every POST must carry a url_name header, because its first value is read without a
            // check. The header is internal routing and is removed so it is not sent.
            List<String> urlNames = request.headers("url_name");
            builder.removeHeader("url_name");

            String urlName = urlNames.get(0);
            String domain = "";
            String key_activate_game_url = "url_name:issue_game_url";
            String key_activate_user_url = "url_name:issue-user_url";
            String key_activate_charge_url = "url_name:issue-charge_url";
            String key_sdk_game_url = "url_name:sdk_game_url";
            String key_sdk_user_url = "url_name:sdk_user_url";
            String api_list_url = "url_name:api_list_url";
            // Each key string is split on ':' and its second part is compared, so
            // 'url_name:sdk_user_url' matches the header value sdk_user_url. An unmatched name
            // leaves domain empty.
            if (urlName.equals(key_activate_game_url.split(":")[1])) {
                domain = AppConfig.getInstance().issueGameUrl;
            } else if (urlName.equals(key_activate_user_url.split(":")[1])) {
                domain = AppConfig.getInstance().issueUserUrl;
            } else if (urlName.equals(key_activate_charge_url.split(":")[1])) {
                domain = AppConfig.getInstance().issueChargeUrl;
            } else if (urlName.equals(key_sdk_game_url.split(":")[1])) {
                domain = AppConfig.getInstance().sdkGameUrl;
            } else if (urlName.equals(key_sdk_user_url.split(":")[1])) {
                domain = AppConfig.getInstance().sdkUserUrl;
            } else if (urlName.equals(api_list_url.split(":")[1])) {
                domain = "https://api-list.sdk-host.example";
            }
            HttpUrl baseUrlApi = HttpUrl.parse(domain);
            HttpUrl.Builder newUrlBuilder = url.newBuilder();
            // Only scheme, host and port come from the domain; the request's path and query stay
            // as they are.
            newUrlBuilder.scheme(baseUrlApi.scheme());
            newUrlBuilder.host(baseUrlApi.host());
            newUrlBuilder.port(baseUrlApi.port());

            RequestBody requestBody = request.body();
            if (requestBody instanceof FormBody) {

                FormBody.Builder formBodyBuilderNew = new FormBody.Builder();
                FormBody formBody = (FormBody) requestBody;

                HashMap<String, String> ps = new HashMap<>();

                // FormBody cannot be changed, so its fields are copied in order into a new
                // builder. With duplicate names, the form keeps every copy while ps keeps only the
                // last.
                for (int i = 0; i < formBody.size(); i++) {
                    String name = formBody.name(i);
                    String value = formBody.value(i);
                    formBodyBuilderNew.add(name, value);
                    ps.put(name, value);
                }

                // A request_time sent by the caller is kept and signed; otherwise the shared
                // timestamp is added.
                if (!ps.containsKey("request_time")) {
                    formBodyBuilderNew.add("request_time", timeStr);
                    ps.put("request_time", timeStr);
                }
                // ext_info is always appended, so if the caller already sent one, the form carries
                // both while only this value is signed.
                formBodyBuilderNew.add("ext_info", DeviceInfo.getInstance().toJson());
                ps.put("ext_info", DeviceInfo.getInstance().toJson());
                // sign is added to the form but not to ps, so it never becomes part of its own
                // input.
                formBodyBuilderNew.add("sign", buildSign(ps));

                FormBody fb = formBodyBuilderNew.build();
                // the names only: values hold passwords, codes and identity numbers
                Log.d("QCFX_LOG", "requestParams：" + ps.keySet());


                return chain.proceed(builder
                        .url(newUrlBuilder.build())
                        .post(fb)
                        .build());

            } else {
                // Other bodies are read as text and parsed as urlencoded pairs, e.g. 'a=1&b=x%20y'
                // gives a=1 and b='x y'.
                String bodyStr = bodyToString(requestBody);
                String[] split = bodyStr.split("&");
                // LinkedHashMap keeps the body's field order for the rebuilt form, while buildSign
                // sorts its own copy.
                HashMap<String, String> ps = new LinkedHashMap<>();
                for (String s : split) {
                    if (TextUtils.isEmpty(s)) {
                        continue;
                    }
                    // The name is the part before '=' and the value is the part after it,
                    // URL-decoded.
                    String[] split1 = s.split("=");
                    try {
                        ps.put(split1[0], URLDecoder.decode(split1[1], "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.d("url解码异常");
                    }
                }
                if (!ps.containsKey("request_time")) {
                    ps.put("request_time", timeStr);
                }
                ps.put("ext_info", DeviceInfo.getInstance().toJson());
                // buildSign reads ps before sign is put in, so the signature covers every other
                // field, and sign is written last in the rebuilt form.
                ps.put("sign", buildSign(ps));

                FormBody.Builder formBodyBuilderNew = new FormBody.Builder();
                for (Map.Entry<String, String> p : ps.entrySet()) {
                    formBodyBuilderNew.add(p.getKey(), p.getValue());
                }
                FormBody fb = formBodyBuilderNew.build();
                Log.d("QCFX_LOG", "requestParams：" + ps.keySet());

                return chain.proceed(builder.post(fb)
                        .url(newUrlBuilder.build())
                        .build());
            }
        }
        // Non-POST requests go on unchanged, with no rerouting, timestamp or signature.
        return chain.proceed(request);
    }


    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8 text. A null body gives an
     * empty string, which yields no parameters in intercept.
     */
    public final String bodyToString(final RequestBody request) {
        try {
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if (copy != null)
                copy.writeTo(buffer);
            else
                return "";
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

}
