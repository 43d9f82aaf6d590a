/*
 * Builds a one-button dialog and, when Share is pressed, hands an ACTION_SEND intent to the system
 * chooser. The setters must run before the dialog is created: onCreateDialog reads title and
 * shareText at that point, and share reads the rest when the button is pressed. With an image URL,
 * the picture is fetched and written on a worker thread, and the chooser is then started back on
 * the main thread.
 */
package com.pelnovik.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelnovik.app.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Offers a share under its title and sends the subject and text through the system share sheet;
 * when an image URL is set and the image loads, the image goes along.
 */
public class ShareDialogFragment extends DialogFragment {

    private String title;
    private String subject;
    private String shareText;
    private String shareImageUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The share text is also the dialog's message, so the user sees the text that will be
        // sent.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(shareText)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(getActivity());
                    }
                })
                .create();
    }

    private void share(final Activity activity) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        if (TextUtils.isEmpty(shareImageUrl)) {
            activity.startActivity(Intent.createChooser(intent, title));
            return;
        }
        // Copied into a final local so the worker thread uses the URL as it was when Share was
        // pressed.
        final String imageUrl = shareImageUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Picasso's get() loads synchronously and refuses to run on the main thread,
                    // so this work needs its own thread.
                    Bitmap bitmap = Picasso.with(activity).load(imageUrl).get();
                    File dir = new File(activity.getCacheDir(), "shared");
                    dir.mkdirs();
                    // Every share writes the same file name, so each image replaces the previous
                    // one.
                    File file = new File(dir, "share_image.png");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    // getUriForFile needs a provider declared with this authority whose paths
                    // cover the cache folder "shared"; if there is none, it throws, and the catch
                    // leaves a text-only share.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setType("image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    // The image did not load: the text goes alone.
                }
                // The chooser is started on the main thread whether the image step worked or not;
                // after a failure the intent still holds its text and the text/plain type.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(Intent.createChooser(intent, title));
                    }
                });
            }
        }).start();
    }
}
