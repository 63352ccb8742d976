// Stand-in for the Facebook SDK's (obfuscated) link-content builder: collects the text and the
// link; a() builds the content.
package com.facebook.share.model;

import android.net.Uri;

public class e {

    private String quote;
    private Uri link;

    /** Sets the text shared with the link. */
    public e a(String quote) {
        this.quote = quote;
        return this;
    }

    /** Sets the link. */
    public e a(Uri link) {
        this.link = link;
        return this;
    }

    /** Builds the content. */
    public ShareLinkContent a() {
        return new ShareLinkContent(link, quote);
    }
}
