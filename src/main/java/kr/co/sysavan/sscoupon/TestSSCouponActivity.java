/*
 * Test screen that edits coupon launch settings, keeps them in the "settings" SharedPreferences
 * and opens the coupon dialog. onCreate binds the views and fills each one from a saved value or a
 * default. The button saves the fields first, then builds CouponParams from the launching intent's
 * URI and the field values. It shows the built query URL in an alert, and only the alert's
 * positive button calls CouponManager.showCouponDialog.
 */
package kr.co.sysavan.sscoupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import kr.co.sysavan.sspatcher.UdidManager;

public final class TestSSCouponActivity extends Activity {

    public EditText etURL;
    public EditText etAppId;
    public EditText etDeviceId;
    public EditText etPartner;
    public EditText etCouponCode;
    public Spinner spinAuto;
    public SharedPreferences preferences;
    public CheckBox cbOverViewMode;
    public CheckBox cbOverWriteUserAgent;

    /**
     * Only forwards to writePreferences, so onCreate must already have set preferences and the
     * view fields.
     */
    public static final void saveSettings(TestSSCouponActivity act){
        act.writePreferences();
    }

    /**
     * The keys must match the reads in onCreate. apply updates memory at once and writes to disk
     * in the background, so the click handler is not blocked.
     */
    private void writePreferences() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("url", etURL.getText().toString());
        editor.putString("app_id", etAppId.getText().toString());
        editor.putString("device_id", etDeviceId.getText().toString());
        editor.putString("partner", etPartner.getText().toString());
        editor.putString("coupon_code", etCouponCode.getText().toString());
        // Stores the spinner position, not its text. Restoring it with setSelection gives the same
        // choice only while the spinner entries keep their order.
        editor.putInt("auto", spinAuto.getSelectedItemPosition());
        editor.putBoolean("overviewmode", cbOverViewMode.isChecked());
        editor.putBoolean("overwriteuseragent", cbOverWriteUserAgent.isChecked());
        editor.apply();
    }

    /**
     * Plain accessors for the public view fields, all of which are null until onCreate has run.
     */
    public final CheckBox getCbOverViewMode() {
        return cbOverViewMode;
    }

    public final CheckBox getCbOverWriteUserAgent() {
        return cbOverWriteUserAgent;
    }

    public final EditText getEtAppId() {
        return etAppId;
    }

    public final EditText getEtCouponCode() {
        return etCouponCode;
    }

    public final EditText getEtDeviceId() {
        return etDeviceId;
    }

    public final EditText getEtPartner() {
        return etPartner;
    }

    public final EditText getEtURL() {
        return etURL;
    }

    public final Spinner getSpinAuto() {
        return spinAuto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.TEST_LAYOUT);
        etURL = (EditText) findViewById(R.id.et_url);
        etAppId = (EditText) findViewById(R.id.et_app_id);
        etDeviceId = (EditText) findViewById(R.id.et_device_id);
        etPartner = (EditText) findViewById(R.id.et_partner);
        etCouponCode = (EditText) findViewById(R.id.et_coupon_code);
        spinAuto = (Spinner) findViewById(R.id.spin_view);
        cbOverViewMode = (CheckBox) findViewById(R.id.cb_overviewmode);
        cbOverWriteUserAgent = (CheckBox) findViewById(R.id.cb_overwriteuseragent);
        // Private app file named "settings". Each read below falls back to its default when the
        // key was never saved, for example on first launch.
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        etURL.setText(preferences.getString("url", "https://coupon.example/webview/v1/"));
        etAppId.setText(preferences.getString("app_id", "YOUR_APP_ID"));
        // The default device ID is computed on every launch, even when a saved value exists,
        // because the argument is evaluated before getString runs.
        etDeviceId.setText(preferences.getString("device_id", UdidManager.INSTANCE.getUdid(this)));
        etPartner.setText(preferences.getString("partner", "demo_partner"));
        etCouponCode.setText(preferences.getString("coupon_code", "A234B223C322D111"));
        spinAuto.setSelection(preferences.getInt("auto", 0));
        cbOverViewMode.setChecked(preferences.getBoolean("overviewmode", false));
        cbOverWriteUserAgent.setChecked(preferences.getBoolean("overwriteuseragent", false));
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving first means the values sent to the dialog are the same ones persisted.
                saveSettings(TestSSCouponActivity.this);
                final CouponParams params = new CouponParams();

                Intent data = TestSSCouponActivity.this.getIntent();

                // URI parameters are added only when the activity was opened with a data URI, and
                // before any field values are set.
                if( data != null && data.getData() != null ){
                    params.addUriParams(data.getData());
                }

                params.setUrl(etURL.getText().toString());
                params.setAppId(etAppId.getText().toString());
                params.setDeviceId(etDeviceId.getText().toString());
                params.setPartner(etPartner.getText().toString());

                String couponCode = etCouponCode.getText().toString();

                // An empty code field leaves coupon_code out entirely instead of sending an empty
                // value.
                if (couponCode.length() > 0) {
                    params.put("coupon_code", couponCode);
                }
                // Unlike the saved position, this sends the selected item's text. The spinner must
                // have an item, because getSelectedItem is used without a null check.
                params.put("auto", spinAuto.getSelectedItem().toString());
                // Booleans are sent as the strings "true" or "false".
                params.put("overview", cbOverViewMode.isChecked() ? "true" : "false");
                params.put("overwriteuseragent", cbOverWriteUserAgent.isChecked() ? "true" : "false");

                // The query URL is built only for display. The dialog itself receives the params
                // object.
                final String url = params.buildQuery(TestSSCouponActivity.this);

                new AlertDialog.Builder(TestSSCouponActivity.this).setMessage(url).setPositiveButton("DO!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int id) {
                        // params is declared final so this inner listener can capture it.
                        CouponManager.showCouponDialog(TestSSCouponActivity.this, params);
                    }
                }).show();
            }
        });
    }

}
