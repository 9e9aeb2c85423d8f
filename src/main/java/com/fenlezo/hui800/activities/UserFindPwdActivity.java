/*
 * Drives a password-recovery screen: the user enters a phone number, requests an SMS verification
 * code, then submits the code with a new password typed twice. Clicks from the title bar's back
 * arrow and the two action views all arrive at onClick, which dispatches to getVerifyCode or
 * modifyPassword. Both requests go through Session callbacks that close a progress dialog and show
 * a toast. On success the screen returns RESULT_OK to whoever started it through invoke.
 * onActivityResult passes RESULT_OK from any child activity back to the caller in the same way.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFindPwdActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleBar mTitleBar;
    private EditText mUserPhone;
    private TextView mGetVerifyCode;
    private EditText mVerifyCode;
    private EditText mUserNewPwd;
    private EditText mUserSurePwd;
    private TextView mSubmitBtn;// 更改密码 提交

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_find_pwd);

        initComponent();
        setTitle();
        setListeners();

    }

    /**
     * All view lookups happen here, before setTitle and setListeners, because both of those
     * dereference these fields and would throw NullPointerException if run first.
     */
    private void initComponent() {
        mTitleBar = (BaseTitleBar) findViewById(R.id.v_user_find_pwd_title);
        mUserPhone = (EditText) findViewById(R.id.et_user_phone);
        mGetVerifyCode = (TextView) findViewById(R.id.tv_user_get_verif_code);
        mVerifyCode = (EditText) findViewById(R.id.et_user_verfi_code);
        mUserNewPwd = (EditText) findViewById(R.id.et_user_new_pwd);
        mUserSurePwd = (EditText) findViewById(R.id.et_user_new_sure_pwd);
        mSubmitBtn = (TextView) findViewById(R.id.tv_verfi);
    }

    private void setTitle() {
        mTitleBar.setTitleName(getString(R.string.user_find_pwd_title));
        mTitleBar.hiddleRightDivider();
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
    }

    private void setListeners() {
        mTitleBar.setBackListener(this);
        mGetVerifyCode.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    /**
     * The back arrow's id, tv_left_bar, belongs to the title bar's own layout; this activity is
     * its listener through setBackListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_left_bar:
            finish();
            break;
        case R.id.tv_user_get_verif_code:
            getVerifyCode();
            break;
        case R.id.tv_verfi:
            modifyPassword();
            break;

        default:
            break;
        }
    }

    /**
     * 获取验证码
     * */
    private void getVerifyCode() {
        // The raw text is kept untrimmed, so surrounding spaces are sent with the request even
        // though the length check below uses the trimmed value.
        final String phoneNum = mUserPhone.getText().toString();
        if (StringUtil.isEmpty(phoneNum)) {
            Hui800Utils.showToast(this, getString(R.string.user_phone_null));
            return;
        }

        // Rejects only trimmed lengths from 1 to 10; for example "138 0013" trims to 8 characters
        // and is refused, while 11 or more characters always pass, with no upper limit or digit
        // check.
        if (phoneNum.trim().length() > 0 && phoneNum.trim().length() < 11) {
            Hui800Utils.showToast(this, getString(R.string.user_illegal_phone));
            return;
        }

        final CustomProgressDialog cd = CustomProgressDialog.createDialog(this);
        cd.setMessage("正在获取验证码...").show();

        Session.verifyCode(phoneNum, "true", new Session.IGetVerifyCode() {

            @Override
            public void sendSuccess() {
                // The isFinishing guard keeps the callback from dismissing a dialog whose window
                // is being torn down if the user has already left the screen.
                if (cd != null && !isFinishing())
                    cd.dismiss();
                // On success the phone number is stored under the "user_name" preference key.
                PreferencesUtil.saveValue("user_name", phoneNum);
                Hui800Utils.showToast(UserFindPwdActivity.this, getString(R.string.user_get_verify_code_ok));
            }

            @Override
            public void sendFail(String msg) {
                if (cd != null && !isFinishing())
                    cd.dismiss();
                Hui800Utils.showToast(UserFindPwdActivity.this, msg);
            }
        });

    }

    private void modifyPassword() {
        // All four inputs are trimmed, so spaces never count toward the 11-character phone or
        // 6-character password minimums in validate.
        final String phone = mUserPhone.getText().toString().trim();
        final String verifyCode = mVerifyCode.getText().toString().trim();
        final String pwd = mUserNewPwd.getText().toString().trim();
        final String confirm_pwd = mUserSurePwd.getText().toString().trim();

        // validate has already shown its own toast, so returning here needs no further message.
        if (!validate(phone, pwd, confirm_pwd, verifyCode))
            return;

        final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
        pd.setMessage("正在修改...");
        // The dialog is cancelable, but cancelling it does not stop the request; the callback
        // still runs and can still finish the activity.
        pd.setCancelable(true);
        pd.show();

        Session.modifyPassword(phone, verifyCode, pwd, confirm_pwd, new Session.IModifyPassword() {

            @Override
            public void modifySuccess(String message) {
                if (pd != null && !isFinishing())
                    pd.dismiss();
                Hui800Utils.showToast(UserFindPwdActivity.this, message);
                // RESULT_OK tells the caller the password changed; the login screen's
                // onActivityResult, for instance, only acts on results from registration.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void modifyFail(String message) {
                if (pd != null && !isFinishing())
                    pd.dismiss();
                Hui800Utils.showToast(UserFindPwdActivity.this, message);
            }
        });

    }

    /**
     * Alternative verification path: posts the phone number and code directly through the network
     * service and, on a status of 1, opens UserModifyPwdActivity with the returned
     * reset_password_token.
     */
    private void verifyCode() {
        final String code = mVerifyCode.getText().toString();

        if (StringUtil.isEmpty(code)) {
            Hui800Utils.showToast(this, getString(R.string.user_verifi_code_null));
            return;
        }

        final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
        pd.setMessage("正在验证...");
        pd.setCancelable(true);
        pd.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone_number", mUserPhone.getText().toString());
        params.put("phone_confirmation", code);
        ServiceManager.getNetworkService().post("https://passport.deals-app.example/users/password.json", params,
                new NetworkService.ICallback() {

            @Override
            public void onResponse(int statusCode, String content) {
                // The dialog is dismissed before the status is inspected, so it closes on both
                // success and failure.
                if (pd != null && !isFinishing())
                    pd.dismiss();
                if (statusCode == 200) {
                    try {
                        JSONObject obj = new JSONObject(content);
                        String msg = obj.optString("msg");
                        if (obj.getInt("status") == 1) {
                            String token = obj.optString("reset_password_token");
                            UserModifyPwdActivity.invoke(UserFindPwdActivity.this, BundleFlag.FINDPWD_TO_VERIFICATION, token);
                        }
                        // The server's "msg" is shown whether or not status was 1; if "msg" is
                        // absent, optString yields an empty toast.
                        Hui800Utils.showToast(UserFindPwdActivity.this, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Hui800Utils.showToast(UserFindPwdActivity.this, R.string.label_net_error);
                }

            }
        });

    }

    /**
     * Checks run in a fixed order and only the first failure is reported; for example a
     * 7-character phone with empty passwords only reports the short-phone tip. Returns true when
     * every field passes.
     */
    private boolean validate(String phone, String pwd, String surePwd, String verifyCode) {
        String tip = "";
        boolean valid = false;
        if (phone.length() == 0) {
            tip = "请填写手机号";
        } else if (phone.length() < 11) {
            tip = "您的手机号少于11位";
        } else if (pwd.length() == 0) {
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            tip = "密码至少为6个字符!";
        } else if (surePwd.length() == 0 || !surePwd.equals(pwd)) {
            tip = "您两次填写的密码不一致";
        } else if (verifyCode.length() == 0) {
            tip = "请输入验证码";
        } else {
            valid = true;
        }

        if (!valid)
            Hui800Utils.showToast(this, tip);

        return valid;
    }

    /**
     * The requestCode comes back to the caller's onActivityResult along with the RESULT_OK this
     * screen sets.
     */
    public static void invoke(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserFindPwdActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child activity finishing with RESULT_OK closes this screen and reports success
        // upward; other results leave the screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
