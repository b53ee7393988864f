/*
 * Start screen with register and login buttons that, on creation, asks for eleven permissions
 * through PermissionManager. When that check returns 0, or when the grant results pass, toLogin
 * goes straight on to LoginActivity if a username and password are saved and the "noautologin"
 * extra is not 1. On Android M and later, a refusal opens a dialog that leads to the app's system
 * settings page, and returning from that page (request 123) runs the check again. The activity
 * adds itself to AppManager.activityStack on creation and removes itself in onDestroy.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import apps.utils.AESEncrypty;
import apps.utils.AppManager;
import apps.utils.ConfigHelper;
import apps.utils.PermissionManager;
import apps.utils.PublicData;

import cn.august.fit.activity.R;

public class WelcomeActivity extends Activity {
    private static String KEY_HEX = "AES_KEY_HEX_PLACEHOLDER";
    private static final String TAG = "WelcomeActivity";
    private Button btn_reg;
    private Button btn_login;
    private Intent mIntent;
    /**
     * 1 turns off the automatic move to LoginActivity, even when credentials are saved.
     */
    private int noautoLogin = 0;
    public static final int REQUEST_PERMISSION = 104;
    private String[] permissions;
    private Dialog dialog;
    private AlertDialog.Builder builder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be matched by the removal in onDestroy, or the stack keeps a reference to a
        // finished screen.
        AppManager.activityStack.add(this);
        PublicData.setCurrentLang(this);
        PublicData.InitDragListData(getApplicationContext());
        setContentView(R.layout.welcome);
        // getExtras() returns null when the intent has no extras, and the exception is swallowed,
        // which leaves noautoLogin at 0.
        try {
            if (getIntent() != null)
                noautoLogin = getIntent().getExtras().getInt("noautologin", 0);
        } catch (Exception ex) {
        }
        initView();

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels; // 屏幕宽度（像素）
        int height = metric.heightPixels; // 屏幕高度（像素）
        float density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
        int densityDpi = metric.densityDpi; // 屏幕密度DPI（120/160/240/320）
        Log.d(TAG, "h=" + height + "  width=" + width + " density:" + density + " densty dpi:" + densityDpi + " densty scale :" + metric.scaledDensity);


    }




    private void initView() {
        AESEncrypty aesEncrypty = new AESEncrypty(KEY_HEX);

        String aes = aesEncrypty.encrypt("123456");
        Log.d(TAG, "AES:" + aes);

        aes = aesEncrypty.encrypt("654321");
        Log.d(TAG, "AES:" + aes);

        btn_reg = (Button) findViewById(R.id.btn_reg);
        btn_login = (Button) findViewById(R.id.btn_login);

        btn_reg.setOnClickListener(new ClickListener());
        btn_login.setOnClickListener(new ClickListener());

        // Longer labels get smaller text. Example: a 14-character label falls in the 13–16 range
        // and gets size 17, while 12 or fewer gets 20.
        if (btn_reg.length() > 16)
            btn_reg.setTextSize(14);
        else if (btn_reg.length() > 12)
            btn_reg.setTextSize(17);
        else
            btn_reg.setTextSize(20);
        if (btn_login.length() > 16)
            btn_login.setTextSize(14);
        else if (btn_login.length() > 12)
            btn_login.setTextSize(17);
        else
            btn_login.setTextSize(20);

        // Runs last in initView, after the buttons are wired, so toLogin can leave this screen
        // right away.
        initPermissions();

    }

    private void initPermissions() {
        permissions = new String[11];
        permissions[0] = android.Manifest.permission.ACCESS_COARSE_LOCATION;
        permissions[1] = android.Manifest.permission.ACCESS_FINE_LOCATION;
        permissions[2] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        permissions[3] = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permissions[4] = android.Manifest.permission.SEND_SMS;
        permissions[5] = android.Manifest.permission.READ_SMS;
        permissions[6] = android.Manifest.permission.CALL_PHONE;
        permissions[7] = android.Manifest.permission.READ_CALL_LOG;
        permissions[8] = android.Manifest.permission.READ_PHONE_STATE;
        permissions[9] = android.Manifest.permission.READ_CONTACTS;
        permissions[10] = android.Manifest.permission.GET_ACCOUNTS;

        // If the result is not 0, the flow continues later in onRequestPermissionsResult.
        int result = PermissionManager.checkPermissionWithRequest(this, false, permissions, REQUEST_PERMISSION, null);
        if (result == 0) toLogin();
    }

    private void toLogin() {
        String name = (String) ConfigHelper.getSharePref(WelcomeActivity.this, "setting",
                "login_username_key", 1);
        String pwd = (String) ConfigHelper.getSharePref(WelcomeActivity.this, "setting",
                "login_password_key", 1);
        // Both stored values must be non-empty. Otherwise the screen stays up so the user can pick
        // a button.
        if (!"".equals(name) && !"".equals(pwd) && noautoLogin != 1) {
            Intent intent = new Intent();
            intent.setClass(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void btn_return_clicked(View v) {
        finish();
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_reg:
                    // Registration leaves this screen in the back stack, while login finishes it.
                    mIntent = new Intent(WelcomeActivity.this, RegActivity.class);
                    WelcomeActivity.this.startActivity(mIntent);
                    break;
                case R.id.btn_login:
                    mIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    WelcomeActivity.this.startActivity(mIntent);
                    finish();
                    break;
            }
        }
    }

    private void showDialogTipUserGoToAppSettting() {
        // The builder is reused across calls. The shown dialog is kept so onActivityResult can
        // close it.
        if (builder == null) builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.s_public_open_gps_tip);
        builder.setPositiveButton(getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri
                                .fromParts("package", WelcomeActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        // Request 123 is what onActivityResult checks for when the user returns
                        // from the settings page.
                        startActivityForResult(intent, 123);
                    }
                });
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves the app at this point, since no permission check is
                        // repeated.
                        finish();
                    }
                });
        dialog = builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // The settings dialog is closed first, so a new refusal can show a fresh one.
                if (dialog != null) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                // The recheck runs only on M and later, the same versions that show the settings
                // dialog.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    int result = PermissionManager.checkPermissionWithRequest(this, false, permissions, REQUEST_PERMISSION, null);
                    if (result == 0) toLogin();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.activityStack.remove(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        if (permsRequestCode == REQUEST_PERMISSION) {
            // Passing results lead to the same credential check as the first launch.
            if (PermissionManager.checkPermissionResult(grantResults, null)) {
                toLogin();
            } else {
                // The rationale value is only logged. The settings dialog is shown on M and later
                // whatever it returns, and below M a refusal leaves the screen as it is.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    Log.w(TAG, "shouldShowRequestPermissionRationale --》 " + shouldShowRequestPermissionRationale(permissions[0]));
                    showDialogTipUserGoToAppSettting();
                }

            }
        }
    }

}
