/*
 * Opens a cancelable share dialog and wires four buttons to share listeners. Each listener holds
 * this object and reaches the activity through its activity field.
 */
package com.lorlenor.tiles.game;

import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

final class ShareDialogListener implements View.OnClickListener {
    /**
     * Package-visible and final so the share listeners built below can use the activity. The ones
     * shown call getString and startActivity on it.
     */
    final ShowTimeActivity activity;

    ShareDialogListener(ShowTimeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Style, window animation and cancelability are applied before the content is set and the
        // dialog shown, and cancelable lets the Back key close it.
        Dialog dialog = new Dialog(this.activity, R.style.CustomDialogStyle);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogWindowAnim);
        dialog.setCancelable(true);
        window.setContentView(R.layout.alter_diaglo_share);
        LayoutInflater.from(this.activity).inflate(R.layout.alter_diaglo_pause, null);
        ImageButton facebookButton = (ImageButton)window.findViewById(R.id.sharefacebook);
        ImageButton lineButton = (ImageButton)window.findViewById(R.id.shareline);
        ImageButton whatsappButton = (ImageButton)window.findViewById(R.id.sharewhatsapp);
        ImageButton kakaoButton = (ImageButton)window.findViewById(R.id.sharekakao);
        facebookButton.setOnClickListener(new FacebookShareListener(this));
        lineButton.setOnClickListener(new LineShareListener(this));
        kakaoButton.setOnClickListener(new KakaoShareListener(this));
        whatsappButton.setOnClickListener(new WhatsappShareListener(this));
        dialog.show();
        Log.d("abc", "shareview\u2014\u2014show");
    }
}
