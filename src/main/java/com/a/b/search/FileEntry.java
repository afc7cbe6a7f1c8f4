/*
 * Gson data holder for one search result, filled from the JSON names in the annotations, with
 * optional ID3 tag details nested under "id3".
 */
package com.a.b.search;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 검색 결과로 받는 컨텐츠 정보
 */
public class FileEntry {
    private static final Gson gson = new Gson();

    @SerializedName("id")
    public String fileId;

    @SerializedName("name")
    public String name;

    /**
     * Gson runs the no-argument constructor, so size stays -1 when the JSON has no size field.
     */
    @SerializedName("size")
    public long size = -1;

    @SerializedName("downloadPage")
    public String downloadPage;

    @SerializedName("mimeType")
    public String mimeType;

    /**
     * Null when the result has no id3 object.
     */
    @SerializedName("id3")
    public Id3Info id3Info;

    public static class Id3Info {
        @SerializedName("album")
        public String album;
        @SerializedName("artist")
        public String artist;
        @SerializedName("bitrate")
        public int bitrate;
        @SerializedName("length")
        public int length;
        @SerializedName("title")
        public String title;
    }

    public static FileEntry fromJson(JsonObject object) {
        return gson.fromJson(object, FileEntry.class);
    }
}
