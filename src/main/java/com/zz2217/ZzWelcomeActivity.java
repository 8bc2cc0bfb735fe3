/*
 * Shows the image at ApiConfig.splashImageUrl full-screen, loaded through xUtils. A tap opens
 * ApiConfig.splashLinkUrl with a view intent and closes this screen. Both URLs must already be set
 * when the activity starts.
 */
package com.zz2217;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixvilia.widget.ApiConfig;

import org.xutils.x;

public class ZzWelcomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        x.image().bind(image, ApiConfig.splashImageUrl);
        image.setOnClickListener(v -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ApiConfig.splashLinkUrl)));
            // Finishing after launching the link keeps the splash off the back stack.
            finish();
        });
        setContentView(image);
    }
}
