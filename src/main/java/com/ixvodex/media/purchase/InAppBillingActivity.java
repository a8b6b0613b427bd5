/*
 * Shows the premium upgrade screen and drives a BillingManager for the single product id
 * upgrade_premium. Once billing is ready it rereads purchase history; if the premium flag is set
 * afterwards, it offers to restart the app. A tap on the upgrade text starts the purchase, and a
 * success leads to the same restart prompt. The billing connection lives as long as this activity
 * and is released in onDestroy.
 */
package com.ixvodex.media.purchase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.manager.Settings;

public class InAppBillingActivity extends BaseActivity {
    private TextView tvUpgrade;
    private ImageView ivClose;
    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    private BillingManager billingManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        tvUpgrade = (TextView) findViewById(R.id.activity_in_app_billing_ivUpgrade);
        ivClose = (ImageView) findViewById(R.id.activity_in_app_billing_ivClose);
        tv1 = (TextView) findViewById(R.id.purchase_tv1);
        tv2 = (TextView) findViewById(R.id.purchase_tv2);
        tv3 = (TextView) findViewById(R.id.purchase_tv3);
        tv4 = (TextView) findViewById(R.id.purchase_tv4);
        tv5 = (TextView) findViewById(R.id.purchase_tv5);
        tv6 = (TextView) findViewById(R.id.purchase_tv6);
        tv7 = (TextView) findViewById(R.id.purchase_tv7);
        tv8 = (TextView) findViewById(R.id.purchase_tv8);
        // All eight text labels get the regular typeface from the base application.
        tv1.setTypeface(baseApplication.baseTypeface.getRegular());
        tv2.setTypeface(baseApplication.baseTypeface.getRegular());
        tv3.setTypeface(baseApplication.baseTypeface.getRegular());
        tv4.setTypeface(baseApplication.baseTypeface.getRegular());
        tv5.setTypeface(baseApplication.baseTypeface.getRegular());
        tv6.setTypeface(baseApplication.baseTypeface.getRegular());
        tv7.setTypeface(baseApplication.baseTypeface.getRegular());
        tv8.setTypeface(baseApplication.baseTypeface.getRegular());
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Callbacks chain in order: setup ready, then a history query, then a possible restart
        // prompt when the history check is done.
        billingManager = new BillingManager(baseActivity, new BillingManagerListener() {
            @Override
            public void billingReady() {
                billingManager.checkHistoryPurchase();
            }

            @Override
            public void checkHistoryDone() {
                // This is true when the history just read included the premium product, so a
                // previous buyer is offered a restart instead of paying again.
                if (Settings.isPurChase("upgrade_premium")) {
                    RestartDialog(getString(R.string.in_app_billing_paid_before)).show();
                }
            }

            @Override
            public void purchaseOK(Purchase purchase) {
                RestartDialog(getString(R.string.in_app_billing_payment_success)).show();
            }

            // Purchase errors are ignored and the screen stays open for another try.
            @Override
            public void purchaseError() {

            }

            @Override
            public void purchaseCancel() {
                // A cancelled flow still shows the success prompt when the premium flag is already
                // set. One case is a user who already owns the product.
                if (Settings.isPurChase("upgrade_premium")) {
                    RestartDialog(getString(R.string.in_app_billing_payment_success)).show();
                }
            }

            @Override
            public void initError() {

            }
        });

        tvUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored; success, cancel and error all come back through
                // the listener.
                billingManager.purchase("upgrade_premium");
            }
        });
    }

    /**
     * Builds a prompt whose title is the given text. OK restarts the app at SplashActivity, while
     * Cancel only closes the prompt and keeps this screen.
     */
    private AlertDialog RestartDialog(String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InAppBillingActivity.this);
        builder.setTitle(s);
        builder.setMessage(getString(R.string.in_app_billing_reset_app_msg));
        // Back presses and outside touches cannot close it, so the user must choose OK or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                BaseUtil.restartApp(baseActivity, SplashActivity.class);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the field after destroy keeps a second onDestroy from touching the released
        // manager.
        if (billingManager != null) {
            billingManager.destroy();
            billingManager = null;
        }
    }
}
