/*
 * Update prompt screen, opened by SplashActivity.updateApp. onCreate binds the views and reads the
 * boolean extra "APP_FORCE_UPDATRE"; forced mode swaps the icon and texts and hides the skip
 * option, and a missing extra closes the screen at once. Skip goes to PostsActivity on the last
 * drawer tag, while update opens the market link and clears the stored force flag.
 */
package com.pelnovik.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelnovik.app.R;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.AppVersionDTO;
import com.pelnovik.app.models.DrawerMenu;
import com.pelnovik.app.utils.AppConstants;

public class UpdateActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    @Bind(R.id.toolbar_title_text_view)
    TextView tvToolbarTitle;

    @Bind(R.id.update_icon)
    ImageView ivUpdate;

    @Bind(R.id.update_title_textview)
    TextView tvUpdateTitle;

    @Bind(R.id.update_desc_textview)
    TextView tvUpdateDesc;

    @Bind(R.id.skip_textview)
    TextView tvSkip;

    private AppVersionDTO appVersionDTO;
    private App app;
    private Activity activity;
    /**
     * Taken from the intent extra in onCreate and read only there.
     */
    private boolean isForced;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();
        setContentView(R.layout.activity_update_app);
        ButterKnife.bind(this);
        activity = this;

        //Set up view and actions.
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (getIntent().hasExtra("APP_FORCE_UPDATRE")) {
            isForced = getIntent().getBooleanExtra("APP_FORCE_UPDATRE", false);
            if (isForced) {
                ivUpdate.setImageResource(R.mipmap.ic_update_force);
                tvUpdateTitle.setText(R.string.update_required);
                tvUpdateDesc.setText(R.string.force_update_des);
                // Hiding skip in forced mode leaves onClickUpdate as the only action the layout
                // offers.
                tvSkip.setVisibility(View.GONE);

            }
        } else {
            // Without the extra the screen finishes before showing anything.
            finish();
        }
    }


    @OnClick(R.id.skip_textview)
    public void onClickSkip() {
        // Unlike the splash, the stored tag is used as is, NUTRITION_NEWS included.
        DrawerMenu.Tag menuTag = app.getPreferences().getLastDrawerMenuTag();
        Intent mainIntent = new Intent(activity, PostsActivity.class);
        mainIntent.putExtra("MENU_TAG", menuTag);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }

    @OnClick(R.id.update_view)
    public void onClickUpdate() {
        try {
            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.APP_MARKET_LINK));
            startActivity(updateIntent);
            // The force flag is cleared only when startActivity returns without throwing; on an
            // exception the toast shows and the flag stays set, so a failed version check later
            // reopens the forced screen.
            app.getPreferences().setForceUpdate(false);
        } catch (Exception e) {
            app.showToast("Unable to Connect Try Again...");
            e.printStackTrace();
        }
    }
}
