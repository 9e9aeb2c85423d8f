/*
 * Lets the user set a new password for a reset token supplied by whoever launched the screen.
 * onCreate reads the token from the intent, binds the views, sets up the title bar and sends both
 * clickable views to onClick. A submit click trims both password fields and runs validePWD. Only
 * when that passes does it show a progress dialog and gather the two passwords, the token and a
 * PUT method marker into a parameter map.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class UserModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This field and mUserSurePwd are trimmed before validePWD sees them, so leading or trailing
     * spaces never count toward length or equality.
     */
    private EditText mUserNewPwd;
    private EditText mUserSurePwd;

    private TextView mModifyOk;

    private BaseTitleBar mTitleBar;
    private Context mContext;

    /**
     * Null when the launching intent has no "reset_password_token" extra; it goes into the
     * parameter map unchanged.
     */
    private String mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent, whose findViewById lookups would otherwise
        // return null, and setTitle and setListeners depend on the fields initComponent fills.
        setContentView(R.layout.layer_user_modify_pwd);
        getDataFromIntent();
        initComponent();
        setTitle();
        setListeners();
    }

    private void getDataFromIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            this.mToken = intent.getStringExtra("reset_password_token");
        }
    }

    private void initComponent() {

        this.mContext = this;
        this.mTitleBar = (BaseTitleBar) findViewById(R.id.v_user_modify_pwd_title);
        this.mUserNewPwd = (EditText) findViewById(R.id.et_user_new_pwd);
        this.mUserSurePwd = (EditText) findViewById(R.id.et_user_new_sure_pwd);
        this.mModifyOk = (TextView) findViewById(R.id.tv_submit);
    }

    private void setTitle() {

        this.mTitleBar.setTitleName(getString(R.string.user_modify_pwd_title));
        this.mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        this.mTitleBar.hiddleRightDivider();
    }

    private void setListeners() {

        this.mTitleBar.setBackListener(this);
        this.mModifyOk.setOnClickListener(this);
    }

    /**
     * Writes the token under the same "reset_password_token" key that getDataFromIntent reads, and
     * starts for a result so the caller gets requestCode back.
     */
    public static void invoke(Activity act, int requestCode, String token) {

        Intent it = new Intent(act, UserModifyPwdActivity.class);
        it.putExtra("reset_password_token", token);
        act.startActivityForResult(it, requestCode);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_left_bar:
                finish();
                break;
            case R.id.tv_submit:
                modifyUserPwd();
                break;
        }
    }

    private void modifyUserPwd() {

        String pwd = this.mUserNewPwd.getText().toString().trim();
        String confir_pwd = this.mUserSurePwd.getText().toString().trim();
        if (validePWD(pwd, confir_pwd)) {
            final CustomProgressDialog pd = CustomProgressDialog.createDialog(this);
            pd.setMessage(getString(R.string.user_modify_pwd_message));
            pd.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put("password", pwd);
            params.put("password_confirmation", confir_pwd);
            params.put("reset_password_token", this.mToken);
            params.put("_method", "PUT");
        }
    }

    /**
     * Checks run in order and the first failure chooses the toast text: empty new password, empty
     * confirmation, mismatch, then length under 6. For example, "abc12" typed twice passes the
     * first three checks and fails at length 5. The method returns true only when every check
     * passes, and then shows no toast.
     */
    private boolean validePWD(String pwd, String confir_pwd) {

        boolean valid = false;
        String tip = "";
        if (StringUtil.isEmpty(pwd)) {
            tip = "您的新密码为空";
        } else if (StringUtil.isEmpty(confir_pwd)) {
            tip = "您的确认密码为空";
        } else if (!confir_pwd.equals(pwd)) {
            tip = "您两次输入的密码不一致";
        } else if (pwd.length() < 6) {
            tip = "密码长度应为6-24位";
        } else {
            valid = true;
        }
        if (!valid) {
            Hui800Utils.showToast(this, tip);
        }
        return valid;
    }
}
