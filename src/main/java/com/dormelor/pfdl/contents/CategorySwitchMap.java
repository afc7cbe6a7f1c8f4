package com.dormelor.pfdl.contents;

import com.dormelor.pfdl.download.ContentCategory;

// Maps category ordinals to the case numbers used by switches over the category.
public final class CategorySwitchMap {

    /**
     * Indexed by ContentCategory ordinal; each category gets its own case number, 1 to 5.
     */
    public static final int[] CATEGORY_CASES = new int[ContentCategory.values().length];

    static {
        CATEGORY_CASES[ContentCategory.ALL.ordinal()] = 1;
        CATEGORY_CASES[ContentCategory.AUDIO.ordinal()] = 2;
        CATEGORY_CASES[ContentCategory.IMAGE.ordinal()] = 3;
        CATEGORY_CASES[ContentCategory.VIDEO.ordinal()] = 4;
        CATEGORY_CASES[ContentCategory.OTHER.ordinal()] = 5;
    }

}
