/*
 * Streams a file's download body, signed with the given token pair, and sends the map as HTTP
 * headers on the request.
 */
package com.a.b.api;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class FileDownloadRequest extends ApiRequest<ResponseBody> {
    private final String fileId;
    private final Map<String, String> params;

    public FileDownloadRequest(String fileId, String key, String secret, Map<String, String> params) {
        oauth.setTokenWithSecret(key, secret);
        this.fileId = fileId;
        this.params = params;
    }

    @Override
    protected Call<ResponseBody> createCall() {
        return getService().download(fileId, params);
    }

    /**
     * Body logging would buffer the whole streamed file, so it is off.
     */
    @Override
    protected boolean shouldLog() {
        return false;
    }
}
