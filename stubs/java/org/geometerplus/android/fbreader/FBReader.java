/*
 * Stand-in for the FBReader reader program: an activity that receives the book it is handed (the
 * intent's data Uri) and shows the book's file name.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class FBReader extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView bookView = new TextView(this);
        Uri book = getIntent().getData();
        if (book != null) {
            bookView.setText(book.getLastPathSegment());
        }
        setContentView(bookView);
    }
}
