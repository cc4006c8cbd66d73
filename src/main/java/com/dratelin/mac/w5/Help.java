package com.dratelin.mac.w5;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Help extends Activity {

    /** The text this screen shows; About shows its own on the same screen. */
    int textId() {
        return R.string.help_text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(textId());
        setContentView(text);
    }
}
