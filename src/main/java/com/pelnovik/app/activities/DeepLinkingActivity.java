/*
 * Turns an incoming deep-link URI into app screens and then finishes itself. Every URI first opens
 * PostsActivity with the last drawer menu tag, so a details screen started afterwards lands above
 * the list. Health-tip links use the text after the last "=" as the post slug. Other links use the
 * last path segment, with an extension starting ".htm" cut off.
 */
package com.pelnovik.app.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.models.DrawerMenu;

public class DeepLinkingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final App app = (App) getApplication();

        // With no URI, only a toast is shown before the activity finishes.
        Uri data = getIntent().getData();

        if(data != null) {
            String uriString = data.toString();

            //If the deep link url contains slug for quick tip
            if(uriString.contains(getString(R.string.health_tips_slug))) {
                DrawerMenu.Tag lastMenuTag = app.getPreferences().getLastDrawerMenuTag();
                Intent intent = new Intent(this, PostsActivity.class);
                intent.putExtra("MENU_TAG", lastMenuTag);
                startActivity(intent);

                // This takes the text after the last "=". Without an "=" the id is empty.
                String id = uriString.contains("=") ? uriString.substring(uriString.lastIndexOf("=") + 1) : "";

                //Open quick tip details activity
                if (!TextUtils.isEmpty(id)) {
                    Intent detailsIntent = new Intent(this, PostDetailsActivity.class);
                    detailsIntent.putExtra("IS_SHARED_POST", true);
                    detailsIntent.putExtra("POST_SLUG", id);
                    startActivity(detailsIntent);
                } else
                    app.showToast("Unable to get post data.");
            }
            else {
                DrawerMenu.Tag lastMenuTag = app.getPreferences().getLastDrawerMenuTag();
                Intent intent = new Intent(this, PostsActivity.class);
                intent.putExtra("MENU_TAG", lastMenuTag);
                startActivity(intent);

                String postSlug = null;
                try {
                    // The encoded path keeps any percent-escapes, so the slug is passed on
                    // escaped. For example, "/a/b/my-post.html" splits into "", "a", "b" and
                    // "my-post.html", and cutting the extension gives "my-post". "/" splits into
                    // no tokens and "slug-only" into one token, so both leave no slug.
                    String path = data.getEncodedPath();
                    if(path != null && !TextUtils.isEmpty(path)) {
                        String[] tokens = path.split("/");
                        if(tokens != null && tokens.length > 1) {
                            postSlug = tokens[tokens.length - 1];
                            if(postSlug != null && postSlug.contains(".htm"))
                                postSlug = postSlug.substring(0, postSlug.lastIndexOf("."));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Without a slug, only the list is shown and no toast appears.
                if (postSlug != null && !TextUtils.isEmpty(postSlug)) {
                    app.getLogger().error("Deep Link Post Slug: " + postSlug);
                    Intent detailsIntent = new Intent(this, PostDetailsActivity.class);
                    detailsIntent.putExtra("IS_SHARED_POST", true);
                    detailsIntent.putExtra("POST_SLUG", postSlug);
                    detailsIntent.putExtra("SHOW_RELATED_POSTS", true);
                    startActivity(detailsIntent);
                }
            }
        }
        else
            app.showToast("Unable to get post data.");

        // Finishing in every case keeps this routing screen out of the back stack.
        finish();
    }
}
