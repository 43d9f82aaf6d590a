package com.pelnovik.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.pelnovik.app.R;
import com.pelnovik.app.api.APIHelper;
import com.pelnovik.app.config.App;
import com.pelnovik.app.dtos.LoginDTO;
import com.pelnovik.app.utils.Common;
import com.pelnovik.app.utils.DataCache;
import com.pelnovik.signin.SignIn;

/**
 * Signs the user in with Google or Facebook, logs in on the server, keeps the nonce and syncs the
 * user's lists, then returns LOGIN = true with the POST and POSITION it was started with. Back
 * returns RESULT_CANCELED with the same POST and POSITION.
 */
public class LoginActivity extends AppCompatActivity {

    private App app;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = (App) getApplication();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.login);
        }
        progressDialog = Common.getProgressDialog(this, R.string.loading);
        findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SignIn.GOOGLE);
            }
        });
        findViewById(R.id.facebook_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SignIn.FACEBOOK);
            }
        });
    }

    private void login(String provider) {
        if (!app.isInternetAvailable()) {
            app.showToast("No internet connection.");
            return;
        }
        String credential = SignIn.getCredential(this, provider);
        APIHelper.OnRequestComplete<LoginDTO> onLogin = new APIHelper.OnRequestComplete<LoginDTO>() {
            @Override
            public void onSuccess(LoginDTO login) {
                if (login == null || TextUtils.isEmpty(login.getNonce())) {
                    onFailure(getString(R.string.server_error));
                    return;
                }
                app.getPreferences().setLoginUser(login.getNonce());
                DataCache.updateNSyncFavorites(new DataCache.Callback() {
                    @Override
                    public void onDone() {
                        DataCache.updateLikePosts(new DataCache.Callback() {
                            @Override
                            public void onDone() {
                                DataCache.updateReadPost();
                                progressDialog.dismiss();
                                setResult(RESULT_OK, resultData().putExtra("LOGIN", true));
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                progressDialog.dismiss();
                app.showToast(message);
            }
        };
        progressDialog.show();
        if (SignIn.GOOGLE.equals(provider)) {
            app.getAPIHelper().loginGoogle(credential, onLogin);
        } else {
            app.getAPIHelper().loginFacebook(credential, onLogin);
        }
    }

    private Intent resultData() {
        Intent data = new Intent();
        data.putExtra("POST", getIntent().getSerializableExtra("POST"));
        data.putExtra("POSITION", getIntent().getIntExtra("POSITION", -1));
        return data;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, resultData());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
