/*
 * Builds, for each request object, a Retrofit client whose OkHttp stack signs every request with
 * the shared OAuth consumer and logs full bodies unless a subclass turns logging off. Subclasses
 * supply the call in createCall. Each enqueue or execute asks createCall for a fresh Retrofit
 * call, so one request object can be sent more than once.
 */
package com.a.b.api;

import com.a.b.service.FileService;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

/**
 * 4shared Open API 요청을 처리한다.
 */
public abstract class ApiRequest<T> {
    /**
     * 요청 서명에 사용하는 OAuth consumer.
     */
    protected final OkHttpOAuthConsumer oauth = new OkHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");

    private final Retrofit retrofit;
    private final FileService service;

    /**
     * shouldLog and getBaseUrl run here, before any subclass constructor body, so overrides must
     * not read subclass fields.
     */
    protected ApiRequest() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addInterceptor(new SigningInterceptor(oauth));
        if (shouldLog()) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY level writes out headers and full bodies of both requests and responses.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }

        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        service = retrofit.create(FileService.class);
    }

    protected final FileService getService() {
        return service;
    }

    /**
     * 비동기 처리가 필요한 경우 이 메소드를 이용한다.
     */
    public Call<T> enqueue(Callback<T> callback) {
        Call<T> call = createCall();
        call.enqueue(callback);
        return call;
    }

    /**
     * 네트워크 작업을 같이 사용하므로 메인 쓰레드에서 이 메소드를 호출하는 것은 금지.
     */
    public Response<T> execute() throws IOException {
        return createCall().execute();
    }

    protected boolean shouldLog() {
        return true;
    }

    protected String getBaseUrl() {
        return "https://api.4shared.com";
    }

    protected abstract Call<T> createCall();
}
