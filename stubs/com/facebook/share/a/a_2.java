// Stand-in for the Facebook SDK's (obfuscated) share dialog: without the SDK it opens Facebook's
// web share page (ACTION_VIEW on sharer.php) for the link and text; no sign-in service is rebuilt.
package com.facebook.share.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;

public class a_2 {

    private final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    /** Shows the share page for the content. */
    public void a(ShareLinkContent content) {
        Uri.Builder page = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon();
        if (content.getLink() != null) {
            page.appendQueryParameter("u", content.getLink().toString());
        }
        if (content.getQuote() != null) {
            page.appendQueryParameter("quote", content.getQuote());
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page.build()));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
