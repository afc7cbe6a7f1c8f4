/*
 * Sends a signed HEAD request to a file's download endpoint with the given token pair, so the
 * response carries no body.
 */
package com.a.b.api;

import retrofit2.Call;

public class FileDeleteRequest extends ApiRequest<Void> {
    private final String fileId;

    public FileDeleteRequest(String fileId, String key, String secret) {
        oauth.setTokenWithSecret(key, secret);
        this.fileId = fileId;
    }

    @Override
    protected Call<Void> createCall() {
        return getService().checkDownload(fileId);
    }

    @Override
    protected boolean shouldLog() {
        return true;
    }
}
