/*
 * Streams a file's preview, signed with the consumer credentials only because no token is set;
 * logging is off so the body stays streamed.
 */
package com.a.b.api;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class FilePreviewRequest extends ApiRequest<ResponseBody> {
    private final String fileId;

    public FilePreviewRequest(String fileId) {
        this.fileId = fileId;
    }

    @Override
    protected Call<ResponseBody> createCall() {
        return getService().preview(fileId);
    }

    @Override
    protected boolean shouldLog() {
        return false;
    }
}
