/*
 * Reuses the help screen, swapping only the string resource it shows.
 */
package com.dratelin.mac.w5;

public class About extends Help {

    @Override
    int textId() {
        return R.string.about_text;
    }
}
