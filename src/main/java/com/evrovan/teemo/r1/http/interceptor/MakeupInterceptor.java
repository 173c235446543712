/*
 * Rewrites outgoing GET and POST requests before they reach the network. Query and form parameters
 * are gathered into name-sorted maps and passed through SignUtils.signUrl. The result is written
 * back either as a signed URL or as a re-encoded form body. With auto-redirect on, scheme, host
 * and port are replaced by the HTTPS endpoint loaded through HostConfigUtils, keeping only the
 * original path. Queries that already carry sig are not signed again, and responses come back
 * unchanged.
 */
package com.evrovan.teemo.r1.http.interceptor;

import com.evrovan.teemo.r1.http.config.HostConfig;
import com.evrovan.teemo.r1.utils.HostConfigUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SignUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class MakeupInterceptor implements Interceptor {

    private static final String TAG = MakeupInterceptor.class.getSimpleName();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Finds the first double-quoted run of lowercase ASCII letters; in form-data; name="uid" it
     * matches "uid", while a name containing digits, capitals or underscores does not match.
     */
    private static final String PARTTERN_RULE = "\"[a-z]*\"";

    private static final Pattern PARTTERN = Pattern.compile(PARTTERN_RULE);

    /**
     * A query already holding this parameter is treated as signed and is not re-signed.
     */
    private static final String SIG_KEY = "sig";

    private static final String GET = "GET";

    private static final String POST = "POST";

    /**
     * When true, request URLs are moved to the configured HTTPS endpoint; when false, the original
     * scheme, host and port are kept.
     */
    private boolean autoRedirect = true;

    private MakeupInterceptor(){

    }

    private MakeupInterceptor(boolean autoRedirect){
        this.autoRedirect = autoRedirect;
    }

    public static MakeupInterceptor newInstance(){
        return new MakeupInterceptor(true);
    }

    public static MakeupInterceptor newInstance(boolean autoRedirect) {
        return new MakeupInterceptor(autoRedirect);
    }

    /**
     * Requests with methods other than GET and POST reach the chain unchanged.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        if(GET.equals(method)){
            request = doGetRequest(request);
        }else if(POST.equals(method)){
            request = doPostRequest(request);
        }
        Response response = chain.proceed(request);
        return doParseResponse(response);
    }

    /**
     * A GET whose query already has sig is returned as is, without any redirect. Otherwise the
     * TreeMap sorts names alphabetically, and a repeated name keeps only its first value, because
     * queryParameter returns the first.
     */
    private Request doGetRequest(Request request){
        Request result = request;

        HttpUrl httpUrl = request.url();
        Set<String> paramNames = httpUrl.queryParameterNames();



        if(paramNames != null){
            boolean isSigExist = paramNames.contains(SIG_KEY);
            if(!isSigExist){
                Map<String,String> params = new TreeMap<>();
                for(String paramName : paramNames){
                    params.put(paramName,httpUrl.queryParameter(paramName));
                }
                result = buildRequest(request,httpUrl,params);
            }
        }
        return result;
    }

    /**
     * URL and form parameters merge into one sorted map, and a form value replaces a URL value of
     * the same name; if the URL already has sig, parseUrlParams contributes nothing.
     */
    private Request doPostRequest(Request request){
        Request result = request;
        HttpUrl httpUrl = request.url();
        RequestBody body = request.body();
        Map<String,String> params = new TreeMap<>();
        Map<String,String> urlParams = parseUrlParams(httpUrl);
        params.putAll(urlParams);
        if(body instanceof FormBody){
            FormBody formBody = (FormBody) body;
            Map<String,String> formParams = parseBodyParams(formBody);
            params.putAll(formParams);
            // The code treats the signed string as name=value pairs joined by &, splits it back
            // and adds each pair already encoded; e.g. "a=1&b=" yields a=1 and b with an empty
            // value.
            String result2 = SignUtils.signUrl("",params);
            String[] array = result2.split("&");
            FormBody.Builder builder = new FormBody.Builder();
            for(int i = 0 ; i < array.length ; i ++){
                String[] data = array[i].split("=");
                if(data.length > 1){
                    builder.addEncoded(data[0],data[1]);
                }else{
                    builder.addEncoded(data[0],"");
                }
            }
            RequestBody bd = builder.build();
            // The rebuilt body now carries the URL parameters too, and buildPostRequest drops the
            // query, so those parameters travel only in the body.
            result = buildPostRequest(request,httpUrl,bd);
        }else if(body instanceof MultipartBody){
            // Multipart content is not signed; only the URL query is signed, and only when it
            // lacks sig.
            Set<String> paramNames = httpUrl.queryParameterNames();
            if(paramNames != null){
                boolean isSigExist = paramNames.contains(SIG_KEY);
                if(!isSigExist){
                    for(String paramName : paramNames){
                        params.put(paramName,httpUrl.queryParameter(paramName));
                    }
                    result = buildRequest(request,httpUrl,params);
                }
            }
            // Ensures the result posts the original multipart body, whichever branch produced it.
            result = result.newBuilder().post(body).build();
        }else{
            // other body types are redirected unchanged
            result = buildPostRequest(request,httpUrl,body);
            // buildPostRequest keeps only the path, so the original encoded query is copied onto
            // the redirected URL; here the query is neither signed nor checked for sig.
            result = result.newBuilder().url(result.url().newBuilder().encodedQuery(httpUrl.encodedQuery()).build()).build();
        }
        return result;
    }


    /**
     * Returns an empty map when the query is empty or already holds sig; otherwise each name maps
     * to its first value.
     */
    private static Map<String,String> parseUrlParams(HttpUrl httpUrl){
        Map<String,String> params = new TreeMap<>();
        Set<String> paramNames = httpUrl.queryParameterNames();
        if(paramNames != null && !paramNames.isEmpty()){
            boolean isSigExist = paramNames.contains(SIG_KEY);
            if(!isSigExist){
                for(String paramName : paramNames){
                    String key = paramName;
                    String value = httpUrl.queryParameter(paramName);
                    params.put(key,value);
                }
            }
        }
        return params;
    }

    /**
     * Names and values come back decoded; a repeated field name keeps its last value, since later
     * puts overwrite earlier ones.
     */
    private static Map<String,String> parseBodyParams(FormBody body){
        Map<String,String> params = new TreeMap<>();
        for(int i = 0 ; i < body.size() ; i ++){
            String key = body.name(i);
            String value = body.value(i);
            params.put(key,value);
        }
        return params;
    }

    /**
     * Reads a private field named delegate from the body by reflection and parses that object as
     * multipart or form. Any other delegate type, a missing field or an access failure yields an
     * empty map, and failures are logged.
     */
    private static Map<String,String> parseCountingRequestBodyParams(RequestBody body){
        Map<String, String> params = new TreeMap<>();
        try{
            Field cf = body.getClass().getDeclaredField("delegate");
            cf.setAccessible(true);
            Object delegate = cf.get(body);
            if(delegate instanceof MultipartBody){
                MultipartBody multipartBody = (MultipartBody) delegate;
                Map<String,String> formParams = parseMultipartBodyParams(multipartBody);
                params.putAll(formParams);
            }else if(delegate instanceof FormBody){
                FormBody formBody = (FormBody) delegate;
                Map<String,String> formParams = parseBodyParams(formBody);
                params.putAll(formParams);
            }
        }catch(Exception e){
            LogUtils.e(TAG , e.getMessage() , e);
        }
        return params;
    }

    /**
     * For each part, every header value is scanned for the first quoted lowercase word, which
     * becomes the parameter name, and parts named file are skipped. The value is the part body
     * read fully as UTF-8, e.g. a part with form-data; name="uid" and body 42 gives uid=42.
     * Headers and body are read from private fields by reflection; the first exception ends the
     * scan and returns what was collected so far.
     */
    private static Map<String,String> parseMultipartBodyParams(RequestBody body){
        Map<String,String> params = new TreeMap<>();
        try{
            MultipartBody multipartBody = (MultipartBody) body;
            List<MultipartBody.Part> parts = multipartBody.parts();
            for(MultipartBody.Part part : parts){
                Field keyField = part.getClass().getDeclaredField("headers");
                keyField.setAccessible(true);
                Headers keyChild = (Headers) keyField.get(part);
                Map<String,List<String>> map = keyChild.toMultimap();
                Set<String> keySets = map.keySet();
                for(String s : keySets){
                    List<String> list = map.get(s);
                    for(String key : list){
                        Matcher m = PARTTERN.matcher(key);
                        if(m.find()){
                            String targetName = m.group().trim().replaceAll("\"","");
                            if(!"file".equals(targetName)){
                                Field valueField = part.getClass().getDeclaredField("body");
                                valueField.setAccessible(true);
                                Object valueObject = valueField.get(part);
                                if(valueObject instanceof RequestBody){
                                    RequestBody valueChild = (RequestBody) valueObject;
                                    String targetValue = bodyToString(valueChild);
                                    params.put(targetName,targetValue);
                                }
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            LogUtils.e(TAG ,e.getMessage() , e);
        }
        return params;
    }

    /**
     * Returns the same response object without altering it.
     */
    private Response doParseResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        body.contentLength();
        return response;
    }

    /**
     * Samples at most the first 64 bytes without consuming the buffer and decodes up to 16 code
     * points; e.g. a 10-byte buffer is copied whole. A non-whitespace control character, or a
     * multi-byte sequence cut off by the sample end (EOFException), means not plain text.
     */
    private boolean isPlaintext(Buffer buffer) throws EOFException {
        try{
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix,0,byteCount);
            for(int i = 0 ; i < 16;i++){
                if(prefix.exhausted()){
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if(Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)){
                    return false;
                }
            }
            return true;
        }catch(EOFException e){
            return false;
        }
    }


    /**
     * True for any encoding other than identity, e.g. gzip; a missing header counts as not
     * encoded.
     */
    private boolean bodyEncoded(Headers headers){
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }


    /**
     * Writes the whole body into an in-memory buffer and decodes it as UTF-8. A null body gives an
     * empty string, and an IOException while writing leaves the literal "did not work".
     */
    private static String bodyToString(final RequestBody request){
        String result = "did not work";
        try{
            final RequestBody copy = request;
            final Buffer buffer = new Buffer();
            if(copy != null){
                copy.writeTo(buffer);
                result = buffer.readUtf8();
            }else{
                result = "";
            }
        }catch(IOException e){

        }
        return result;
    }

    private Request buildRequest(Request request,HttpUrl httpUrl,Map<String,String> params){
        URL url = httpUrl.url();
        String orginalStr = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + url.getPath();
        String fromUrlStr = null;
        if(autoRedirect){
            HostConfig hostConfig = getHostConfig();
            if(hostConfig != null){
                fromUrlStr = hostConfig.getHttps().getProtocol() + "://" + hostConfig.getHttps().getHost() + ":" + hostConfig.getHttps().getPort() + url.getPath();
                LogUtils.d(TAG ,"test dns - redirect:" + fromUrlStr);
            }else{
                fromUrlStr = orginalStr;
            }
        }else{
            fromUrlStr = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + httpUrl.url().getPath();
        }
        String toUrlStr = SignUtils.signUrl(fromUrlStr,params);
        LogUtils.d(TAG ,"whole http url:" + toUrlStr);
        if(StringUtils.isBlank(toUrlStr)){
            throw new RuntimeException("签名url失败异常");
        }else{
            return request.newBuilder().url(toUrlStr).build();
        }
    }

    /**
     * Picks the host the same way as buildRequest but does not sign; the query is dropped, the
     * given body replaces the old one and the method becomes POST.
     */
    private Request buildPostRequest(Request request,HttpUrl httpUrl,RequestBody requestBody){
        URL url = httpUrl.url();
        String fromUrlStr = "";
        String orginalStr = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + url.getPath();
        LogUtils.d(TAG ,"test dns (post) - orginalStr:" + orginalStr);
        if(autoRedirect){
            HostConfig hostConfig = getHostConfig();
            if(hostConfig != null){
                fromUrlStr = hostConfig.getHttps().getProtocol() + "://" + hostConfig.getHttps().getHost() + ":" + hostConfig.getHttps().getPort() + url.getPath();
            }else{
                fromUrlStr = orginalStr;
            }
            LogUtils.d(TAG ,"test dns - redirect:" + fromUrlStr);
        }else{
            fromUrlStr = httpUrl.scheme() + "://" + httpUrl.host() + ":" + httpUrl.port() + httpUrl.url().getPath();
        }
        LogUtils.d(TAG ,"whole http url (post):" + fromUrlStr);
        return request.newBuilder()
                .post(requestBody)
                .url(fromUrlStr)
                .build();
    }

    /**
     * Loads the config on every call, so each redirected request uses whatever HostConfigUtils
     * returns at that moment; a null result keeps the original host.
     */
    public static HostConfig getHostConfig() {
        return HostConfigUtils.loadHostConfig();
    }
}
