/*
 * Declares the Open API endpoints as Retrofit methods; each returns an unexecuted Call resolved
 * against the base URL of the client that created the service.
 */
package com.a.b.service;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;

/**
 * Retrofit을 사용해 인터페이스로 Open API 엔드-포인트를 정의한다.
 */
public interface FileService {
    @Streaming
    @GET("v1_2/files/{id}/preview")
    Call<ResponseBody> preview(@Path(value = "id", encoded = true) String fileId);

    @Streaming
    @GET("v1_2/files/{id}/download")
    Call<ResponseBody> download(@Path(value = "id", encoded = true) String fileId, @HeaderMap Map<String, String> headers);

    @Headers({"Accept-Encoding: gzip"})
    @GET("v1_2/files")
    Call<ResponseBody> list(@QueryMap(encoded = true) Map<String, String> options);

    /**
     * Retrofit needs Void for HEAD, so only the status and headers come back.
     */
    @HEAD("v1_2/files/{id}/download")
    Call<Void> checkDownload(@Path(value = "id", encoded = true) String fileId);
}
