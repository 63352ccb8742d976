/*
 * On click, creates a com.facebook.share.model.e and passes it the shared_string text and a fixed
 * URI through its a(...) calls. The final a() result goes to a com.facebook.share.a.a_2 built on
 * the owner's activity.
 */
package com.lorlenor.tiles.game;

import android.net.Uri;
import android.view.View;

final class FacebookShareListener implements View.OnClickListener {
    private ShareDialogListener owner;

    FacebookShareListener(ShareDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        new com.facebook.share.a.a_2(this.owner.activity)
                .a(((com.facebook.share.model.e) new com.facebook.share.model.e()
                .a(this.owner.activity.getString(R.string.shared_string))
                .a(Uri.parse("https://play.google.com/store/apps/details?id=com.lorlenor.tiles.mkfc"))).a());
    }
}
