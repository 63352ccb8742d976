/*
 * Sends the shared_string text, followed directly by a fixed URI with no separator, as a
 * plain-text ACTION_SEND intent. The intent is limited to one target package and wrapped in a
 * chooser titled "Share with".
 */
package com.lorlenor.tiles.game;

import android.content.Intent;
import android.view.View;

final class WhatsappShareListener implements View.OnClickListener {
    private ShareDialogListener owner;

    WhatsappShareListener(ShareDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.activity.getPackageManager();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        String text = this.owner.activity.getString(R.string.shared_string) + "https://play.google.com/store/apps/details?id=com.lorlenor.tiles.mkfc";
        // setPackage restricts delivery to that single package name.
        intent.setPackage("com.whatsapp");
        intent.putExtra("android.intent.extra.TEXT", text);
        this.owner.activity.startActivity(Intent.createChooser(intent, "Share with"));
    }
}
