/*
 * Shows the saved equalizer settings and sends the one the user picks back to the caller. Tapping
 * a row puts that setting's id in the result under the "id" extra, sets result code 11 and
 * finishes the activity. An add panel (rlAdd with the text field etAdd) lets the user name a new
 * setting. Confirming it inserts the setting into the database, registers it through
 * EqSetting.addEqInstance and refreshes the list. The panel can also open at start when the
 * launching intent carries "isAdd" set to true. goneDialog is the only code that hides the panel.
 */
package com.ixvodex.media.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.SelectEqAdapter;
import com.ixvodex.media.adapter.SelectEqAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.model.EqSetting;

public class EqSelectActivity extends BaseActivity {

    /**
     * Overlay that holds the add form. The add button or the "isAdd" extra shows it, and
     * goneDialog hides it.
     */
    private RelativeLayout rlAdd;
    private EditText etAdd;

    private RecyclerView rcView;
    private ImageView ivBack;
    private ImageView ivAdd;

    private SelectEqAdapter selectEqAdapter;

    /**
     * Same object as baseApplication, cast to App so the add flow can reach appDatabase.
     */
    private App application;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eq);

        application = (App) baseApplication;

        TextView tvTitle = findViewById(R.id.activity_select_eq_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getRegular());

        rcView = findViewById(R.id.activity_select_eq_rcView);
        // Each row tap ends the activity with the chosen setting's id, so the caller gets at most
        // one pick per launch.
        selectEqAdapter = new SelectEqAdapter(baseActivity, EqSetting.getInstance(null), new SelectEqAdapterListener() {
            @Override
            public void onClick(EqSetting eqSetting) {
                Intent intent = new Intent();
                intent.putExtra("id", eqSetting.id);
                setResult(11, intent);
                finish();
            }
        });
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(selectEqAdapter);

        ivAdd = findViewById(R.id.activity_select_eq_ivAdd);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestFocus alone does not bring up the keyboard, so toggleSoftInput with
                // SHOW_FORCED opens it for the focused field.
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        ivBack = findViewById(R.id.activity_select_eq_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The layout defaults suit the dark theme, so only the light theme swaps the title colour
        // and both icons for their dark variants.
        if (!baseApplication.isDarkTheme()) {
            tvTitle.setTextColor(ContextCompat.getColor(baseActivity, R.color.theme_dar_color));
            ivBack.setImageResource(R.drawable.ic_close_dark_48dp);
            ivAdd.setImageResource(R.drawable.ic_add_dark_48dp);
        }

        TextView tvAddTitle = findViewById(R.id.favorite_view_rlAdd_tvTitle);
        TextView tvAddOk = findViewById(R.id.favorite_view_rlAdd_tvOk);
        TextView tvAddCancel = findViewById(R.id.favorite_view_rlAdd_tvCancel);
        etAdd = findViewById(R.id.favorite_view_rlAdd_et);
        tvAddTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAddOk.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAddCancel.setTypeface(baseApplication.baseTypeface.getMedium());
        etAdd.setTypeface(baseApplication.baseTypeface.getRegular());

        // The ivAdd listener above reads rlAdd and etAdd only when clicked, and by then both
        // fields are assigned.
        rlAdd = findViewById(R.id.favorite_view_rlAdd);

        // Tapping the overlay itself closes the panel the same way Cancel does.
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneDialog();
            }
        });

        tvAddOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is rejected with a toast and the panel stays open. A name of only
                // spaces is not equal to "" and is accepted.
                if (etAdd.getText().toString() == null || etAdd.getText().toString().equals("")) {
                    Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                } else {
                    // The insert runs on a worker thread. The adapter's list gains the new row and
                    // is refreshed back on the main thread with runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            // The row id returned by the insert is what addEqInstance uses to
                            // register the new setting on the UI thread.
                            final long id = application.appDatabase.eqSettingDao().
                                    insert(new EqSetting(etAdd.getText().toString()));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The new setting is registered before notifyDataSetChanged so
                                    // the refresh draws the new row. goneDialog clears etAdd only
                                    // after the worker thread has already read the name.
                                    EqSetting.addEqInstance(application.appDatabase.eqSettingDao(), id);
                                    goneDialog();
                                    selectEqAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }.start();
                }
            }
        });

        tvAddCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneDialog();
            }
        });

        // When the intent has no extras, getExtras() returns null and the exception is swallowed,
        // so the panel stays hidden.
        try {
            boolean isAdd = getIntent().getExtras().getBoolean("isAdd", false);
            if (isAdd) {
                rlAdd.setVisibility(View.VISIBLE);
                etAdd.requestFocus();
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Clears the text so the next open starts empty, and hides the keyboard through etAdd's window
     * token.
     */
    private void goneDialog() {
        rlAdd.setVisibility(View.GONE);
        etAdd.setText("");
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etAdd.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with no data, so only code 11 means a setting was chosen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
