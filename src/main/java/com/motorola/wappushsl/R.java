package com.motorola.wappushsl;

public final class R {
    public static final class styleable {
        /** Attributes that can be used with a {@link SlPrefListItem}:
           android:checked at offset 0 and android:checkMark at offset 1.
         */
        public static final int[] SlPrefListItem = {
            0x01010106, 0x01010108
        };
    };
}
