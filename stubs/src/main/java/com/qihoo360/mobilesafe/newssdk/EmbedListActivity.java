/* Stand-in for the maker's news SDK list screen (com.qihoo360.mobilesafe.newssdk), which the no-ad
 * row of the settings opens: a plain page with its title and an empty list. */
package com.qihoo360.mobilesafe.newssdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class EmbedListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("News");
        title.setTextSize(18);
        root.addView(title);
        root.addView(new ListView(this));
        setContentView(root);
    }
}
