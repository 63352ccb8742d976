// Stand-in for the Facebook SDK's link content (built by e.a()): a link and the text shared with it.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

    private final Uri link;
    private final String quote;

    ShareLinkContent(Uri link, String quote) {
        this.link = link;
        this.quote = quote;
    }

    public Uri getLink() {
        return link;
    }

    public String getQuote() {
        return quote;
    }
}
