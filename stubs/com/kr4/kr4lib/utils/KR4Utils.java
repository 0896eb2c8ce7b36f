// Stands in for kr4lib's KR4Utils.
package com.kr4.kr4lib.utils;

public final class KR4Utils {
    /** The English ordinal suffix of a number: 1st, 2nd, 3rd, 4th, 11th, 12th, 13th, 21st ... */
    public static String getOrdinalSuffix(int number) {
        int n = Math.abs(number);
        if (n % 100 >= 11 && n % 100 <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }
}
