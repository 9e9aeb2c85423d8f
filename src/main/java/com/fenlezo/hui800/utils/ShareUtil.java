/*
 * Offers a share dialog for a deal: the first row opens a mail form, the other rows are installed
 * apps whose package name contains mms, and picking one of those opens an SMS composer with the
 * text prefilled. The mail form checks the address, sends it with the share text to a mail-sending
 * web service by GET, and on success remembers the address. Both paths award points through
 * IntegralUtil and log an analytics event; the shared callback mIntegralCallback turns a
 * successful award into a toast. The value map supplies content_mms for SMS, content for mail, and
 * optional ticketid, dealid and shopid.
 */
package com.fenlezo.hui800.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.ShareAdapter;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.config.ParamBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {

    /**
     * One static callback serves both share paths; only status 0 in the JSON answer shows the
     * toast, other statuses stay silent, and a body that is not JSON or lacks status is logged.
     */
    private static NetworkService.ICallback mIntegralCallback = new NetworkService.ICallback() {

        @Override
        public void onResponse(int status, String result) {
            LogUtil.d("-------------result-------" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 0) {
                    Hui800Utils.showToast(Hui800Application.getInstance(), "分享成功，个人积分 +1");
                }
            } catch (JSONException e) {
                LogUtil.e(e);
            }
        }
    };

    /**
     * value must hold content_mms when an SMS row is picked and content when mail is sent, since
     * toString is called on them directly.
     */
    public static void shareBySMSAndMail(final Context context, final Map value) {
        final ArrayList<ResolveInfo> shareApps = new ArrayList<ResolveInfo>();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
        PackageManager pm = context.getPackageManager();
        // An empty ResolveInfo sits at position 0; the click handler opens the mail form for that
        // position, so SMS apps start at 1.
        shareApps.add(new ResolveInfo());
        // Asks for every activity that accepts ACTION_SEND with text/plain, then keeps those whose
        // package name contains mms.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.contains("mms")) {
                shareApps.add(info);
            }
        }
        if (Hui800Utils.isEmpty(shareApps)) {
            return;
        }

        final ListView shareListView = (ListView) LayoutInflater.from(context).inflate(
                R.layout.dlg_share_list, null);

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setCancelable(true).setContentView(shareListView)
                .setCancelButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        // Shown before the adapter is attached; the list fills once setAdapter runs below.
        final CustomDialog alertDialog = builder.create();
        alertDialog.show();

        ShareAdapter adapter = new ShareAdapter(context);
        adapter.setList(shareApps);
        shareListView.setAdapter(adapter);
        shareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {

                // The chooser is dismissed before either action runs.
                alertDialog.dismiss();
                // Each SMS app's row opens a generic smsto: composer, not that particular app.
                // Position 0 opens the mail dialog.
                if (position >= 1) {
                    Uri smsUri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                    intent.putExtra("sms_body", value.get("content_mms").toString());
                    context.startActivity(intent);

                    // sh=0 marks SMS and sh=1 marks mail in the ds event. Points are asked for as
                    // soon as the composer opens; whether the message is sent is not seen here.
                    Analytics.onEvent(Application.getInstance(), "ds", "sh=0");
                    IntegralUtil.pointIntegral(IntegralUtil.SHARE_SMS, mIntegralCallback);
                } else {
                    showSendMailDialog(context, value);
                }
            }
        });
    }

    /**
     * Prefills the address, checks it on Send and posts the mail request; the dialog is dismissed
     * only on a successful answer or by the cancel buttons.
     */
    public static void showSendMailDialog(final Context context, final Map value) {
        View sendMail = LayoutInflater.from(context).inflate(R.layout.dlg_send_mail, null);
        final EditText mailAddr = (EditText) sendMail.findViewById(R.id.mail_edit);

        // Prefill order: the bound account address, then the last address that sent successfully,
        // else empty.
        String defaultMail = PreferencesUtil.getValue("user_bind_email", "");
        if (TextUtils.isEmpty(defaultMail)) {
            defaultMail = PreferencesUtil.getValue("secondary_send_email", "");
        }

        mailAddr.setText(defaultMail);
        // Puts the cursor after the prefilled address.
        mailAddr.setSelection(mailAddr.length());

        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setCancelable(true).setContentView(sendMail)
                .setRightButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                        // Checks run in order: empty, then format via Hui800Utils.isEmail, then
                        // connectivity; each failure shows a toast and returns without dismissing
                        // the dialog.
                        if (TextUtils.isEmpty(mailAddr.getText())) {
                            Hui800Utils.showToast(context, "邮箱地址不能为空");
                        } else {
                            if (!Hui800Utils.isEmail(mailAddr.getText().toString())) {
                                Hui800Utils.showToast(context, "邮箱地址格式有误");
                            } else {
                                if (!Hui800Utils.isConnected(context)) {
                                    Hui800Utils.showToast(context, "网络不给力，请检查网络！");
                                } else {
                                    Hui800Utils.showToast(context, "正在发送...");

                                    ParamBuilder param = new ParamBuilder();
                                    param.append("email", mailAddr.getText().toString());
                                    // Ids are sent only when present in value; content is always
                                    // sent, so value must hold it.
                                    if (value.get("ticketid") != null)
                                        param.append("ticketid", value.get("ticketid").toString());
                                    if (value.get("dealid") != null)
                                        param.append("dealid", value.get("dealid").toString());
                                    if (value.get("shopid") != null)
                                        param.append("shopid", value.get("shopid").toString());
                                    param.append("content", value.get("content").toString());
                                    // Sent like PageHttpGetRequest's immediate loads: cache
                                    // decision cleared, then renew().
                                    DataRequest
                                            .create("http.get")
                                            .setParams(
                                                    ParamBuilder

                                                            .parseGetUrl(
                                                                    "http://m.api.coupons.example/v1/android/sendmail.json",
                                                                    param.getParamList()))
                                            .setConsumer(new IConsumer<String>() {

                                                @Override
                                                public void onDataResponse(final String data) {
                                                    // Success is judged by the body containing the text
                                                    // 200 anywhere, as in {"status":200}; nothing is
                                                    // parsed.
                                                    if (data.contains("200")) {
                                                        Hui800Utils.showToast(context, "邮件发送成功");
                                                        dialog.dismiss();
                                                        //邮箱地址保存
                                                        PreferencesUtil
                                                                .saveValue(
                                                                        "secondary_send_email",
                                                                        mailAddr.getText()
                                                                                .toString());
                                                        // Points and the sh=1 event come only after a
                                                        // successful send; the saved address prefills the
                                                        // next form when no bound address exists.
                                                        IntegralUtil.pointIntegral(IntegralUtil.SHARE_EMAIL, mIntegralCallback);
                                                        Analytics.onEvent(Application.getInstance(), "ds", "sh=1");
                                                    } else {
                                                        Hui800Utils.showToast(context, "邮件发送失败");
                                                    }
                                                }

                                                @Override
                                                public void onDataError(final String statusCode,
                                                        final Throwable exception) {
                                                    // Errors only toast; the dialog is not dismissed, so
                                                    // the user can send again.
                                                    Hui800Utils.showToast(context, "邮件发送失败");
                                                }
                                            }).setCacheDecision(null).renew();
                                }
                            }
                        }
                    }
                }).setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses; nothing is sent and no address is saved.
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        dialogInterface.dismiss();
                    }
                }).setCancelButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
        CustomDialog alertDialog = builder.create();

        alertDialog.show();
    }
}
