/*
 * Maps search categories to the numeric codes that are sent as the category value of a search
 * request.
 */
package com.a.b.search;

import java.util.EnumSet;

/**
 * 카테고리 정보
 */
public enum Category {
    ALL(0),
    MUSIC(1),
    VIDEO(2),
    PHOTO(3),
    ARCHIVE(4),
    BOOKS(5),
    PROGRAMS(6),
    WEB(7),
    APP(8);

    int code;

    Category(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 주어진 카테고리 코드에 해당하는 Category의 인스턴스를 반환한다.
     */
    public static Category fromCode(int code) {
        // Linear scan: an unknown code such as 9 or -1 falls back to ALL, while 3 gives PHOTO.
        for (Category category : EnumSet.allOf(Category.class)) {
            if (category.code == code) return category;
        }
        return ALL;
    }
}
