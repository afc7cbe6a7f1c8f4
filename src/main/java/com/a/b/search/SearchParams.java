/*
 * Mutable search options whose setters return this so calls can chain; locale takes the JVM
 * default locale when the object is created.
 */
package com.a.b.search;

import java.util.Locale;

/**
 * 검색 옵션
 */
public class SearchParams {
    public String query;
    public Category category;
    public int offset = 0;
    public Locale locale = Locale.getDefault();

    public SearchParams setQuery(String query) {
        this.query = query;
        return this;
    }

    public SearchParams setCategory(Category category) {
        this.category = category;
        return this;
    }

}
