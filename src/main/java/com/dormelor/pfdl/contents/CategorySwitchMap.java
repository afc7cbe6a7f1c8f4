package com.dormelor.pfdl.contents;

import com.dormelor.pfdl.download.MediaCategory;

// Maps category ordinals to the case numbers used by switches over the category.
public final class CategorySwitchMap {

    /**
     * Indexed by MediaCategory ordinal; each category gets its own case number, 1 to 5.
     */
    public static final int[] CATEGORY_CASES = new int[MediaCategory.values().length];

    static {
        CATEGORY_CASES[MediaCategory.ALL.ordinal()] = 1;
        CATEGORY_CASES[MediaCategory.AUDIO.ordinal()] = 2;
        CATEGORY_CASES[MediaCategory.IMAGE.ordinal()] = 3;
        CATEGORY_CASES[MediaCategory.VIDEO.ordinal()] = 4;
        CATEGORY_CASES[MediaCategory.OTHER.ordinal()] = 5;
    }

}
