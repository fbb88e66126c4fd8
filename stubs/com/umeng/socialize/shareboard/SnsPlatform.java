// Plain stand-in for the Umeng sharing service (not the library): one button of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
    /** The label: a string resource name, or the text itself. */
    public String mShowWord;
    /** The name the board listener compares. */
    public String mKeyword;

    public SnsPlatform(String showWord, String keyword) {
        mShowWord = showWord;
        mKeyword = keyword;
    }
}
