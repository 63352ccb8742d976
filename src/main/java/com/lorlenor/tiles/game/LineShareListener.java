/*
 * Click handler that shares promotional text as a plain-text SEND intent: the activity's
 * shared_string followed by a store listing URL, limited to a single app package and offered
 * through a chooser.
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

final class LineShareListener implements View.OnClickListener {
    private ShareDialogListener owner;

    LineShareListener(ShareDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Plain-text SEND pinned to package jp.naver.line.android, like the WhatsApp and Kakao
        // buttons.
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // No space or newline is inserted, so the URL starts right after the string's last
        // character.
        String text = this.owner.activity.getString(R.string.shared_string) + "https://play.google.com/store/apps/details?id=com.lorlenor.tiles.mkfc";
        intent.setPackage("jp.naver.line.android");
        intent.putExtra("android.intent.extra.TEXT", text);
        this.owner.activity.startActivity(Intent.createChooser(intent, "Share with"));
    }
}
