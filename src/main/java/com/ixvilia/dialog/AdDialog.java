/*
 * Dialog showing one image taken from imgUrl. Tapping the image closes the dialog and opens
 * linkUrl with an ACTION_VIEW intent, so the system picks the handler for that link.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import org.xutils.x;

public class AdDialog extends Dialog {
    public AdDialog(final Activity activity, String imgUrl, final String linkUrl, String title) {
        super(activity);
        setTitle(title);
        ImageView image = new ImageView(activity);
        // Keeps the image's aspect ratio when the view is sized.
        image.setAdjustViewBounds(true);
        x.image().bind(image, imgUrl);
        image.setOnClickListener(v -> {
            dismiss();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
        });
        setContentView(image);
    }
}
