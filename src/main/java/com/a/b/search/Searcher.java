/*
 * Runs one signed, logged search request against the search host and turns the JSON "files" array
 * into FileEntry objects. search builds the encoded query map and executes the call on the calling
 * thread. It undoes gzip itself when the server answers compressed, then parses the body.
 * Exceptions are caught and printed, so callers get a list, possibly empty or partial, instead of
 * an exception.
 */
package com.a.b.search;

import android.util.Log;

import com.a.b.service.FileService;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import se.akerfeldt.okhttp.signpost.OkHttpOAuthConsumer;
import se.akerfeldt.okhttp.signpost.SigningInterceptor;

/**
 * 파일 검색 기능을 제공한다.
 */
public class Searcher {
    final OkHttpOAuthConsumer oauth = new OkHttpOAuthConsumer("YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET");
    final Retrofit retrofit;
    final FileService service;

    public Searcher() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SigningInterceptor(oauth))
                .addInterceptor(logging)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://search.4shared.com")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().disableHtmlEscaping().create()))
                .build();

        service = retrofit.create(FileService.class);
    }

    /**
     * 네트워크 접속을 수반하기 때문에 반드시 worker 쓰레드에서 호출해야 한다.
     * @param params 검색 질의어와 카테고리 정보
     * @param offset 검색 결과의 시작 위치
     * @return list of files, empty if the request fails
     */
    public List<FileEntry> search(SearchParams params, int offset) {
        List<FileEntry> entries = new ArrayList<>();
        try {
            // QueryMap은 encoded = true 이므로 값을 미리 인코딩한다.
            Map<String, String> queries = new HashMap<>();
            try {
                // UTF-8 support is required of every Java platform, so the catch is not expected
                // to run; a null query makes encode throw NullPointerException, which the outer
                // catch turns into an empty result.
                queries.put("query", URLEncoder.encode(params.query, "utf-8"));
            } catch (UnsupportedEncodingException e) {
            }
            // A null category likewise throws here and yields an empty list.
            queries.put("category", String.valueOf(params.category.code));
            // %2C is the encoded comma, so this asks for both the exif and id3 fields.
            queries.put("addFields", "exif%2Cid3");
            queries.put("offset", String.valueOf(offset));
            // Each request asks for at most 20 results; offset selects where they start.
            queries.put("limit", String.valueOf(20));
            // Only the language part is sent, e.g. "ko" for the locale ko_KR.
            queries.put("locale", params.locale.getLanguage());

            Call<ResponseBody> list = service.list(queries);

            try {
                // Runs synchronously; an IOException here or while reading and closing is printed,
                // and the entries gathered so far are returned.
                Response<ResponseBody> response = list.execute();
                if (response.isSuccessful()) {
                    final String contentEncoding = response.headers().get("Content-Encoding");
                    // Because the list endpoint sets Accept-Encoding itself, OkHttp leaves the
                    // body compressed, so gzip is undone here when Content-Encoding says so.
                    boolean gzipped = "gzip".equals(contentEncoding);

                    BufferedReader reader = null;
                    try {
                        InputStream stream = response.body().byteStream();
                        if (gzipped) {
                            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(stream)));
                        } else {
                            // Without a charset, InputStreamReader decodes with the platform
                            // default charset.
                            reader = new BufferedReader(new InputStreamReader(stream));
                        }

                        // Expects a top-level object holding a "files" array; if it is missing,
                        // files is null and the NullPointerException reaches the outer catch.
                        JsonArray files = new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("files");
                        for (int i = 0; i < files.size(); i++) {
                            JsonObject object = files.get(i).getAsJsonObject();
                            // An element that fails to convert stops the loop, leaving the earlier
                            // entries in the returned list.
                            entries.add(FileEntry.fromJson(object));
                            Log.d("Searcher", object.toString());
                        }
                    } finally {
                        // Closing the reader also closes the response body stream; the body is
                        // closed as well, in case no reader was made.
                        if (reader != null) {
                            reader.close();
                        }
                        response.body().close();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return entries;
    }
}
