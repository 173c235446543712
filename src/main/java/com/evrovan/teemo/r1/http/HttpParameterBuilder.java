/*
 * Collects the parts of a multipart upload. Each part is a file wrapped in a RequestBody, stored
 * under a key that also carries the file's name, and bulider hands the map to the Retrofit call.
 */
package com.evrovan.teemo.r1.http;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the parts of a Retrofit @PartMap upload. A file part is keyed
 * {@code name"; filename="file.jpg}, so Retrofit writes
 * {@code Content-Disposition: form-data; name="name"; filename="file.jpg"}.
 */
public class HttpParameterBuilder {

    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    /**
     * Keeps insertion order, so parts are sent in the order they were added. Adding the same key
     * and file name twice keeps only the last body.
     */
    private final Map<String, RequestBody> params = new LinkedHashMap<>();

    private HttpParameterBuilder() {
    }

    public static HttpParameterBuilder newBuilder() {
        return new HttpParameterBuilder();
    }

    public HttpParameterBuilder addParameter(String key, File file) {
        // Parts added this way are sent with the generic binary type.
        return addParameter(key, file, DEFAULT_MIME_TYPE);
    }

    public HttpParameterBuilder addParameter(String key, File file, String mimeType) {
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), file);
        // For key photo and file a.jpg, the map key becomes photo"; filename="a.jpg.
        params.put(key + "\"; filename=\"" + file.getName(), body);
        return this;
    }

    /**
     * Returns the live map, not a copy: later addParameter calls on this builder still change it.
     */
    public Map<String, RequestBody> bulider() {
        return params;
    }
}
