/*
 * Handles account login and, after a successful login, merges locally stored follow data with the
 * server. login validates the inputs, calls Session.login, and on success saves the auto-login
 * choice and starts a sync. The sync serializes bank, shop and deal records from the local tables
 * into one JSON object, posts it, then parses the reply into those same tables. When that
 * finishes, it broadcasts a "com.fenlezo.hui800.syncData" intent. Register and find-password
 * screens are launched for a result, but only a successful registration is passed back to the
 * caller.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.beans.FavoriteTicketTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.models.Bank;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.models.Ticket;
import com.fenlezo.hui800.models.User;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleBar mTitleBar;
    private EditText mUserName;
    private EditText mUserPwd;
    private TextView mLoginBtn;
    private TextView mFindPwd;
    /**
     * Tracks the auto-login toggle and starts true; onClick pushes it into mAutoLogin, while
     * saveAutoLogin reads the checkbox itself rather than this field.
     */
    private boolean isChecked = true;
    private CheckBox mAutoLogin;
    private LinearLayout mAutoLoginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_login);

        initComponent();
        setTitle();
        setListeners();
    }

    private void initComponent() {
        mTitleBar = (BaseTitleBar) findViewById(R.id.v_login_title);
        mUserName = (EditText) findViewById(R.id.et_username);
        mUserPwd = (EditText) findViewById(R.id.et_user_pwd);
        mLoginBtn = (TextView) findViewById(R.id.tv_user_login);
        mFindPwd = (TextView) findViewById(R.id.tv_user_find_pwd);
        mAutoLogin = (CheckBox) findViewById(R.id.cb_auto_login);
        mAutoLoginLayout = (LinearLayout) findViewById(R.id.llayout_auto_login);
    }

    private void setTitle() {
        mTitleBar.setTitleName(getString(R.string.user_login_title));
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleRightName(getString(R.string.user_register));
        mTitleBar.hiddleRightDivider();
    }

    private void setListeners() {
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleRightTextListener(this);
        mLoginBtn.setOnClickListener(this);
        mFindPwd.setOnClickListener(this);
        mAutoLoginLayout.setOnClickListener(this);
    }

    public static void invoke(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_left_bar:
            finish();
            break;
        case R.id.tv_right_text:
            UserRegisterActivity.invoke(this, BundleFlag.LOGIN_TO_REGISTER);
            break;
        case R.id.tv_user_login:
            login();
            break;
        case R.id.tv_user_find_pwd:
            UserFindPwdActivity.invoke(this, BundleFlag.LOGIN_TO_FINDPWD);
            break;
        // The whole row is clickable, so tapping anywhere in it flips the flag and then sets the
        // checkbox to match.
        case R.id.llayout_auto_login:
            if (isChecked) {
                isChecked = false;
            } else {
                isChecked = true;
            }
            mAutoLogin.setChecked(isChecked);
            break;
        default:
            break;
        }
    }

    private void login() {
        String userName = mUserName.getText().toString().trim();
        String userPwd = mUserPwd.getText().toString().trim();

        // Both values are trimmed first, so input made only of spaces counts as empty, and the
        // password length below excludes padding.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(userPwd)) {
            Hui800Utils.showToast(this, "您输入的用户名或密码为空");
            return;
        } 

        if (userPwd.length() < 6) {
            Hui800Utils.showToast(this, "您的密码长度少于6个字符!");
            return;
        }

        final CustomProgressDialog pb = CustomProgressDialog.createDialog(this);
        pb.setMessage(getString(R.string.user_login_message));
        pb.setCancelable(true);
        pb.show();

        // The trimmed name and password are what get sent to Session.login.
        Session.login(userName, userPwd, new Session.ILoginCallback() {

            @Override
            public void loginSuccess(String message, User user) {
                if (pb != null && !isFinishing())
                    pb.dismiss();
                // The sync is asynchronous, so its callback, the table writes and the broadcast
                // can all run after this activity has finished.
                saveAutoLogin();
                synNavData2Upload();
                Hui800Utils.showToast(UserLoginActivity.this, message);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void loginFail(String message) {
                if (pb != null && !isFinishing())
                    pb.dismiss();
                Hui800Utils.showToast(UserLoginActivity.this, message);
            }
        });
    }

    private void saveAutoLogin() {
        // Stored as the string "1" or "0" rather than as a boolean.
        if (mAutoLogin.isChecked()) {
            PreferencesUtil.saveValue("is_auto_login", "1");
        } else {
            PreferencesUtil.saveValue("is_auto_login", "0");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registration's result intent is forwarded unchanged; a RESULT_OK from the find-password
        // screen is not acted on, so the login screen stays open.
        if (resultCode == RESULT_OK && requestCode == BundleFlag.LOGIN_TO_REGISTER) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void synNavData2Upload() {
        Map<String, String> params = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        // The three pieces form one object with single-quoted keys, which org.json's lenient
        // parser accepts. For example, one bank with id 5, timestamp "1234567890123" and isBind 1,
        // and no shops or deals, gives {'Bank':{'5':{'t':1234567890,'s':1 }},'Shop':{},'Deal':{}}.
        sb.append("{").append(getBankData()).append(getShopData()).append(getTicketsData()).append("}");

        JSONObject obj = null;
        try {
            obj = new JSONObject(sb.toString());
        } catch (JSONException e) {
            LogUtil.e(e);
            return;
        }

        // Re-serializing through JSONObject turns the single-quoted text into standard
        // double-quoted JSON before it is sent.
        params.put("follows", obj.toString());
        ServiceManager.getNetworkService().post("https://m.api.deals-app.example/v1/android/users/mine/follows/sync.json",
                params, new NetworkService.ICallback() {

            @Override
            public void onResponse(int statusCode, String content) {
                if (statusCode == 200) {
                    parserSyncData(content);
                } else {
                    LogUtil.d("同步数据失败!");
                }

            }
        });
    }

    /**
     * 同步过来的数据解析
     * 
     * */
    private void parserSyncData(String json) {
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            syncData2Nav(obj);
        } catch (JSONException e) {
            LogUtil.e(e);
        }

    }

    private void syncData2Nav(JSONObject obj) {
        // Banks, then shops, then deals are replaced, and the broadcast goes out only after all
        // three writes have returned.
        List<Bank> banks = parserBankData(obj);
        BankTable.getInstance().saveBanks(banks);
        parserAndStoreShopData(obj);
        parserAndStoreTicketData(obj);
        sendBroadcast(new Intent("com.fenlezo.hui800.syncData")); // 发送广播
    }

    private List<Bank> parserBankData(JSONObject obj) {
        List<Bank> banks = new ArrayList<Bank>();
        JSONArray bankArray;
        try {
            bankArray = obj.optJSONArray("banks");
            if (bankArray != null) {
                // Only each bank's "id" is read; other Bank fields stay at their defaults.
                for (int i = 0; i < bankArray.length(); i++) {
                    Bank bank = new Bank();
                    bank.id = bankArray.getJSONObject(i).optString("id");
                    banks.add(bank);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }

        return banks;
    }

    private void parserAndStoreShopData(JSONObject obj) {
        // The table is cleared before parsing, so a reply without "shops" leaves no favorite
        // shops, and a parse error partway through keeps only the shops added before it.
        FavoriteShopTable.getInstance().cleanTable();

        JSONArray shopArray = null;
        try {
            shopArray = obj.optJSONArray("shops");
            if (shopArray != null) {
                for (int i = 0; i < shopArray.length(); i++) {
                    Shop shop = new Shop(shopArray.getJSONObject(i));
                    FavoriteShopTable.getInstance().addShop(shop, true);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }

    private void parserAndStoreTicketData(JSONObject obj) {

        FavoriteTicketTable.getInstance().cleanTable();
        JSONArray ticketArray = null;
        try {
            JSONObject ticketObject = obj.optJSONObject("deals");
            if (ticketObject != null) {
                // Deals are read from the array stored under the key "0" inside the "deals"
                // object; any other keys there are ignored.
                ticketArray = ticketObject.optJSONArray("0");
                if (ticketArray != null) {
                    for (int i = 0; i < ticketArray.length(); i++) {
                        Ticket ticket = getWebTicket(ticketArray.getJSONObject(i));
                        FavoriteTicketTable.getInstance().addFavorTicket(ticket, true);
                    }

                }
                LogUtil.d("-----ticketCount------" + FavoriteTicketTable.getInstance().getTicketList().size());
            }
        } catch (JSONException e) {
            // Unlike the shop path, a parse error here wipes the table again, so a partly read
            // deal list is never kept.
            FavoriteTicketTable.getInstance().cleanTable();
        }
    }

    /**
     * Each entry maps an id to 't', the first 10 characters of its timestamp, and 's', which is 1
     * when bound and -1 otherwise. The trailing comma separates this part from the shop part,
     * while getTicketsData, which comes last, omits it.
     */
    private String getBankData() {
        StringBuilder sb = new StringBuilder();
        sb.append("'Bank':{");
        List<Bank> bankList = loadNativeBanks();
        if (bankList.size() > 0) {
            for (int i = 0; i < bankList.size(); i++) {
                Bank bank = bankList.get(i);
                if (i != 0)
                    sb.append(",");
                sb.append("'" + bank.id + "'").append(":{").append("'t':").append(getTime(bank.timestamp)).append(",'s':")
                        .append(bank.isBind == 1 ? 1 : -1).append(" }");
            }
        }
        sb.append("},");
        return sb.toString();
    }

    private String getShopData() {
        StringBuilder sb = new StringBuilder();
        sb.append("'Shop':{");
        List<Shop> shopList = loadNativeShops();
        if (shopList.size() > 0) {
            for (int i = 0; i < shopList.size(); i++) {
                Shop shop = shopList.get(i);
                if (i != 0)
                    sb.append(",");
                sb.append("'" + shop.id + "'").append(":{").append("'t':").append(getTime(shop.timeStamp)).append(",'s':")
                        .append(shop.isCollect == 1 ? 1 : -1).append(" }");
            }
        }
        sb.append("},");

        return sb.toString();
    }

    private String getTicketsData() {
        StringBuilder sb = new StringBuilder();
        sb.append("'Deal':{");

        List<Ticket> ticketList = loadNativeTickets();
        if (ticketList.size() > 0) {
            for (int i = 0; i < ticketList.size(); i++) {
                Ticket ticket = ticketList.get(i);
                if (i != 0)
                    sb.append(",");
                sb.append("'" + ticket.id + "'").append(":{").append("'t':").append(getTime(ticket.timeStamp))
                        .append(",'s':").append(ticket.isCollect == 1 ? 1 : -1).append(" }");
            }
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Keeps the first 10 characters; a timestamp shorter than 10 characters makes substring throw
     * StringIndexOutOfBoundsException, which aborts the sync on the main path.
     */
    private String getTime(String time) {
        return time.substring(0, 10);
    }

    /**
     * Only the table's operate lists are serialized, not its full contents.
     */
    private List<Shop> loadNativeShops() {
        return FavoriteShopTable.getInstance().getOperateList();
    }

    private List<Bank> loadNativeBanks() {

        return BankTable.getInstance().getOperateBanks();
    }

    private List<Ticket> loadNativeTickets() {

        return FavoriteTicketTable.getInstance().getOperateList();
    }

    /**
     * 解析已存在的收藏团购
     * 
     * @throws JSONException
     * 
     * */
    private Ticket getWebTicket(JSONObject object) throws JSONException {
        // Fields read with get* are required, and a missing one throws JSONException, which stops
        // the caller's loop and clears the deal table. "amount_markers" is optional, and its
        // "used" count defaults to 0.
        Ticket ticket = new Ticket();
        ticket.id = object.getString("id");
        ticket.name = object.getString("title");
        ticket.source = object.getString("source");
        JSONObject jsonObject = object.getJSONObject("image_urls");
        if (jsonObject != null) {
            ticket.smallImg = jsonObject.getString("s");
            ticket.bigImg = jsonObject.getString("b");
        }
        ticket.endtime = object.getString("end_time");
        ticket.cashPrice = object.getDouble("sale_price");
        ticket.discount = object.getDouble("discount");
        ticket.attention = object.getString("description");
        ticket.shopName = object.getString("prefix_title");
        JSONObject ticketUsed = object.optJSONObject("amount_markers");
        if (ticketUsed != null) {
            ticket.usedCount = ticketUsed.optInt("used");
        }

        // 获取团购适用的类型
        JSONArray typeJsons = object.getJSONArray("usage_types");
        int length = typeJsons.length();
        ticket.useTypes = new int[length];
        for (int i = 0; i < length; i++) {
            ticket.useTypes[i] = typeJsons.getInt(i);
        }
        return ticket;
    }
}
