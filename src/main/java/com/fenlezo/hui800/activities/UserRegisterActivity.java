/*
 * Registers a new account from a user name or phone number, a verification code requested for that
 * number, a password typed twice and an agreement checkbox. onCreate binds views and sends the
 * title-bar back and right actions, the get-code button and the protocol link to onClick. The
 * get-code path checks the number length and calls Session.verifyCode. The register path reads the
 * four fields, runs validate, then calls Session.register with a progress dialog showing until a
 * callback arrives. On success the returned User goes back to the caller as RESULT_OK and the
 * screen closes.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.components.UserProtocolDialog;
import com.fenlezo.hui800.models.User;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 用户注册
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText mUserNamePhone;

    private EditText mUserVerifyCode;

    private TextView mGetVerifyCodeBtn;

    private EditText mUserPwd;

    private EditText mUserSurePwd;

    private CheckBox mReadAgreeBox;

    private TextView mUserProtocolBtn;

    private BaseTitleBar mTitleBar;

    /**
     * Built once in initComponent and shown again on every tap of the protocol link.
     */
    private UserProtocolDialog mDialog;

    private boolean isAgree = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_user_register);
        // Getting component
        initComponent();
        setTitle();
        setListeners();
    }

    private void initComponent() {

        this.mTitleBar = (BaseTitleBar) findViewById(R.id.v_user_register_title);
        this.mUserNamePhone = (EditText) findViewById(R.id.et_user_register_name);
        this.mUserVerifyCode = (EditText) findViewById(R.id.et_user_verifi_code);
        this.mGetVerifyCodeBtn = (TextView) findViewById(R.id.tv_get_verif_code);
        this.mUserPwd = (EditText) findViewById(R.id.et_user_register_pwd);
        this.mUserSurePwd = (EditText) findViewById(R.id.et_user_register_sure_pwd);
        this.mReadAgreeBox = (CheckBox) findViewById(R.id.cb_user_read_agree_protocol);
        this.mUserProtocolBtn = (TextView) findViewById(R.id.tv_user_protocol);
        this.mDialog = new UserProtocolDialog(this);
    }

    private void setTitle() {

        this.mTitleBar.setTitleName(getString(R.string.user_register_title));
        this.mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        this.mTitleBar.setTitleRightImg(R.drawable.send);
    }

    private void setListeners() {

        // Set Back Button listener
        this.mTitleBar.setBackListener(this);
        // Set Register Button listener
        this.mTitleBar.setTitleRightIvListener(this);
        this.mGetVerifyCodeBtn.setOnClickListener(this);
        this.mUserProtocolBtn.setOnClickListener(this);
    }

    /**
     * Starts for a result; only registerSuccess sets one, so leaving any other way gives the
     * caller the default cancelled result.
     */
    public static void invoke(Activity act, int requestCode) {

        Intent it = new Intent(act, UserRegisterActivity.class);
        act.startActivityForResult(it, requestCode);
    }

    @Override
    public void onClick(View v) {

        // tv_right_bar submits the form, tv_get_verif_code requests a code, tv_user_protocol opens
        // the agreement dialog, and any other id is ignored.
        switch (v.getId()) {
            case R.id.tv_left_bar:
                this.finish();
                break;
            case R.id.tv_right_bar:
                register();
                break;
            case R.id.tv_get_verif_code:
                getVerifyCode();
                break;
            case R.id.tv_user_protocol:
                showUserProtocol();
                break;
        }
    }

    private void showUserProtocol() {

        mDialog.show();
    }

    private void getVerifyCode() {

        String phoneNum = this.mUserNamePhone.getText().toString();
        if (!StringUtil.isEmpty(phoneNum)) {
            // Rejects a number whose trimmed length is 1 to 10, such as a 7-character entry.
            // Eleven or more characters go on to the request, which receives the untrimmed text.
            if (phoneNum.trim().length() > 0 && phoneNum.trim().length() < 11) {
                Hui800Utils.showToast(this, getString(R.string.user_illegal_phone));
            } else {
                // The result comes back through the callback: success shows a fixed confirmation
                // toast, and failure shows the message Session supplies.
                com.fenlezo.hui800.auth.Session.verifyCode(phoneNum, "false",
                        new com.fenlezo.hui800.auth.Session.IGetVerifyCode() {

                            @Override
                            public void sendSuccess() {

                                Hui800Utils.showToast(UserRegisterActivity.this,
                                        getString(R.string.user_get_verify_code_ok));
                            }

                            @Override
                            public void sendFail(String msg) {

                                Hui800Utils.showToast(UserRegisterActivity.this, msg);
                            }
                        });
            }
        } else {
            // Reached when the field is empty, so no code request is made.
            Hui800Utils.showToast(this, getString(R.string.user_phone_null));
        }
    }

    private void register() {

        // Unlike the password-reset screen, these fields are not trimmed, so spaces count toward
        // length and must match in both password fields.
        String userName = this.mUserNamePhone.getText().toString();
        String verifyCode = this.mUserVerifyCode.getText().toString();
        String pwd = this.mUserPwd.getText().toString();
        String surePwd = this.mUserSurePwd.getText().toString();
        if (validate(userName, pwd, surePwd, verifyCode)) {
            final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
            pd.setMessage(getString(R.string.user_register_message));
            pd.show();
            // Made cancelable after it is shown, so the user can close the dialog with back while
            // the register request continues and its callback still runs later.
            pd.setCancelable(true);
            com.fenlezo.hui800.auth.Session.register(userName, pwd, surePwd, verifyCode,
                    new com.fenlezo.hui800.auth.Session.IRegisterCallback() {

                        @Override
                        public void registerSuccess(String message, User user) {

                            Intent intent = new Intent();
                            // The User travels in the result intent under the "user" key, so User
                            // must be Serializable or Parcelable for this putExtra overload to
                            // apply.
                            intent.putExtra("user", user);
                            // Dismissed in both callbacks so the dialog does not stay up after the
                            // request ends.
                            pd.dismiss();
                            Hui800Utils.showToast(UserRegisterActivity.this, message);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void registerFail(String message) {

                            pd.dismiss();
                            Hui800Utils.showToast(UserRegisterActivity.this, message);
                        }
                    });
        }
    }

    /**
     * The first failing rule sets the toast: empty name, name under 3 characters, empty password,
     * password under 6 characters, confirmation empty or different, empty code, then an unchecked
     * agreement box. For example, the name "ab" stops at the second rule even if everything else
     * is blank. Only a full pass returns true, with no toast.
     */
    private boolean validate(String userName, String pwd, String surePwd, String verifyCode) {

        boolean valid = false;
        String tip = "";
        if (userName.length() == 0) {
            tip = "请填写用户名";
        } else if (userName.length() < 3) {
            tip = "用户名至少为3个字!";
        } else if (pwd.length() == 0) {
            tip = "请填写密码";
        } else if (pwd.length() < 6) {
            tip = "密码至少为6个字符!";
        } else if (surePwd.length() == 0 || !surePwd.equals(pwd)) {
            tip = "您两次填写的密码不一致";
        } else if (verifyCode.length() == 0) {
            tip = "请输入验证码";
        } else if (!this.mReadAgreeBox.isChecked()) {
            tip = "您是否同意团800用户协议";
        } else {
            valid = true;
        }
        if (!valid) {
            Hui800Utils.showToast(this, tip);
        }
        return valid;
    }
}
