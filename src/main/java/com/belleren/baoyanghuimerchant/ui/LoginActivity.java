/*
 * Lets a merchant sign in with a name and password, or send a third-party authorization request,
 * and then routes them onward. onCreate injects the annotated views and restores the remember
 * setting, filling in saved credentials when it is on. onResume goes straight to MainActivity
 * whenever the application singleton already holds a user code. A login click validates the fields
 * and posts a signed form to the merchant server. On a "0" code it stores the session in
 * MApplication and the preferences file, starts the chat login and opens MainActivity, or goes to
 * BindMobileActivity when no mobile number comes back.
 */
package com.belleren.baoyanghuimerchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.belleren.baoyanghuimerchant.MApplication;
import com.belleren.baoyanghuimerchant.R;
import com.belleren.baoyanghuimerchant.ui.msg.LoginChatTask;
import com.belleren.baoyanghuimerchant.ui.widget.LoadingDialog;
import com.belleren.baoyanghuimerchant.util.Constant;
import com.belleren.baoyanghuimerchant.util.StringUtil;
import com.belleren.baoyanghuimerchant.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 登入界面
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends Activity {
    /**
     * Fields annotated with ViewInject stay null until ViewUtils.inject runs in onCreate, so
     * nothing may touch them earlier.
     */
    @ViewInject(R.id.customid_edit)
    private EditText customerNameEdit;
    @ViewInject(R.id.password_edit)
    private EditText pswEdit;
    @ViewInject(R.id.back_ll)
    private LinearLayout backLayout;
    @ViewInject(R.id.remeber_check)
    private CheckBox remeberCheck;

    /**
     * Handle on the private preferences file named by Constant.loginConfig; it is assigned in
     * initView and then shared by the checkbox listener, displayUser and remeberUser.
     */
    private SharedPreferences sp;

    /**
     * Bound to the login button by the OnClick annotation during injection; the view argument is
     * ignored and all the work happens in doLogin.
     */
    @OnClick(R.id.login_bt)
    public void login(View view) {
        doLogin();
    }

    @OnClick(R.id.wx_login_bt)
    public void wxLogin(View view) {
        // The API is created and registered with the configured app id before the request is sent;
        // the request asks for the snsapi_userinfo scope, and its answer is not handled in this
        // activity.
        IWXAPI api = WXAPIFactory.createWXAPI(this, Constant.wxAppId, true);
        api.registerApp(Constant.wxAppId);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty user code in the singleton means a session is already held, for example
        // after saveToApp ran. The activity then forwards to MainActivity and finishes so Back
        // does not return here. Checking in onResume also covers coming back from the registration
        // or binding screens.
        if (!TextUtils.isEmpty(MApplication.getInstance().getUserCode())) {
            Intent intent = new Intent(this,
                    MainActivity.class);
            startActivity(intent);
            finish();

        }

    }

    @OnClick(R.id.find_psw_text)
    public void findPsw(View view) {

    }

    @OnClick(R.id.fast_register_text)
    public void fastRegister(View view) {
        // Registration is opened without finishing, so the user comes back here and onResume
        // checks the session again.
        startActivity(new Intent(this, RegistActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化注解
        ViewUtils.inject(this);
        // initView must run after injection because it dereferences the injected views.
        initView();

    }

    private void initView() {
        ((TextView) findViewById(R.id.title1_txt)).setText("宝养汇");
        backLayout.setVisibility(View.GONE);
        sp = getSharedPreferences(Constant.loginConfig, MODE_PRIVATE);
        // The saved state is applied before the listener is attached below, so this setChecked
        // call does not write the preference again.
        remeberCheck.setChecked(sp.getBoolean("is_remeber", false));
        if (remeberCheck.isChecked()) {
            displayUser();
        }
        remeberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each toggle is committed at once; remeberUser reads the checkbox again at save
                // time to decide whether the password is kept.
                sp.edit().putBoolean("is_remeber", isChecked).commit();

            }
        });

    }

    private void displayUser() {
        // Missing keys default to empty strings, so on a first run both fields are filled with
        // nothing.
        String user_name = sp.getString("user_name", "");
        String password = sp.getString("password", "");
        customerNameEdit.setText(user_name);
        pswEdit.setText(password);


    }

    private void remeberUser(String user_name, String password, String userId,
                             String usercode, String merchantId, String proRegionId, String cityRegionId, String districtId) {

        // Each key uses its own editor and synchronous commit. The username is always stored, but
        // the password only while the checkbox is ticked; otherwise an empty string replaces any
        // earlier password.
        sp.edit().putString("user_name", user_name).commit();
        sp.edit().putString("password", remeberCheck.isChecked() ? password : "").commit();
        sp.edit().putString("userId", userId).commit();
        sp.edit().putString("usercode", usercode).commit();
        sp.edit().putString("merchantId", merchantId).commit();
        sp.edit().putString("proRegionId", proRegionId).commit();
        sp.edit().putString("cityRegionId", cityRegionId).commit();
        sp.edit().putString("districtId", districtId).commit();


    }

    private void doLogin() {
        // Only the username is trimmed, so a username of spaces alone becomes empty and is
        // rejected, while the password is checked and sent exactly as typed.
        String customerName = customerNameEdit.getText().toString().trim();
        String password = pswEdit.getText().toString();
        if (TextUtils.isEmpty(customerName)) {
            showMsg("用户名不能为空");
            return;
        } else if (TextUtils.isEmpty(password)) {
            showMsg("密码不能为空");
            return;
        }
        login(customerName, password, " ");
    }

    /**
     * 判断手机格式是否正确
     */
    private boolean isMobile(String str) {
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        // matches() needs the whole string to fit, so "1" followed by exactly ten digits passes,
        // e.g. 13800000000, while a ten-digit or twelve-digit string fails.
        p = Pattern.compile("1\\d{10}"); // 验证手机号
        m = p.matcher(str);
        b = m.matches();
        return b;
    }

    private void login(final String customer_name, final String psw, String cartNo) {

        // 验证通过
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
        // These four pairs feed both the form body and the sign value below, so a pair added to
        // the list before the signing line is covered by the signature, and a parameter added to
        // params afterwards is not.
        valuePairs.add(new BasicNameValuePair("operate",
                "POST"));

        valuePairs.add(new BasicNameValuePair("request_content",
                "login"));

        valuePairs.add(new BasicNameValuePair("merchant_name", customer_name));
        valuePairs.add(new BasicNameValuePair("password", psw));


        RequestParams params = new RequestParams();
        params.addBodyParameter(valuePairs);
        params.addBodyParameter("sign",
                StringUtil.getSignString(valuePairs, ""));
        HttpUtils httpUtil = new HttpUtils();
        // The request is asynchronous and the callbacks run later, which is why customer_name and
        // psw are final: the anonymous callback captures them.
        httpUtil.send(HttpRequest.HttpMethod.POST, Constant.MerchantsServerUrl, params,
                new RequestCallBack<String>() {
                    // Created in onStart and dismissed in onFailure or onSuccess, so the code
                    // relies on onStart running before either of them.
                    LoadingDialog myDialog;

                    @Override
                    public void onStart() {

                        super.onStart();
                        myDialog = new LoadingDialog(LoginActivity.this,
                                R.style.dialogNeed, "登入中...");
                        myDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showMsg("网络未连接");
                        myDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The dialog is closed before parsing; parse errors reach the outer catch,
                        // which dismisses it again and shows a retry message.
                        myDialog.dismiss();
                        String code, userId, usercode;

                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            code = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // Any code other than "0" shows the server's message as a toast and
                            // leaves the user here; a missing code or message key throws into the
                            // outer catch.
                            if (code.equals("0")) {
                                JSONObject resultData = jsonObject
                                        .getJSONObject("resultData");
                                userId = resultData.getString("userId");
                                usercode = resultData.getString("usercode");
                                String merchantId = resultData
                                        .getString("merchantId");
                                String proRegionId = "";
                                String cityRegionId = "";
                                String districtId = "";
                                try {
                                    // A missing mobile key throws, and an empty value fails the
                                    // isEmpty check. In both cases the merchant goes to
                                    // BindMobileActivity with merchantId and usercode, and the
                                    // method returns before anything is saved, so onResume will
                                    // not skip ahead later.
                                    String mobile = resultData.getString("mobile");
                                    if (TextUtils.isEmpty(mobile)) {
                                        Intent intent = new Intent(LoginActivity.this, BindMobileActivity.class);
                                        intent.putExtra("merchantId", merchantId);
                                        intent.putExtra("usercode", usercode);
                                        startActivity(intent);
                                        return;
                                    }
                                } catch (Exception e) {
                                    Intent intent = new Intent(LoginActivity.this, BindMobileActivity.class);
                                    intent.putExtra("merchantId", merchantId);
                                    intent.putExtra("usercode", usercode);
                                    startActivity(intent);
                                    return;
                                }
                                // The region ids are optional and read in order. If cityRegionId
                                // is absent, proRegionId keeps its value while cityRegionId and
                                // districtId stay "".
                                try {
                                    proRegionId = resultData
                                            .getString("proRegionId");
                                    cityRegionId = resultData
                                            .getString("cityRegionId");

                                    districtId = resultData
                                            .getString("districtId");
                                } catch (Exception e) {
                                }

                                String easemobPassword = "";
                                String accessToken = "";
                                // The two chat fields are read in separate try blocks, so a
                                // missing one leaves only itself empty.
                                try {
                                    easemobPassword = resultData.getString("easemobPassword");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    accessToken = resultData.getString("accessToken");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The session goes into the singleton before the chat login starts
                                // and before MainActivity opens.
                                saveToApp(userId, usercode, merchantId, easemobPassword, accessToken);
                                LoginChatTask loginChatTask = new LoginChatTask(LoginActivity.this, null);
                                loginChatTask.chatServiceLogin(false);
                                remeberUser(customer_name, psw, userId, usercode, merchantId, proRegionId, cityRegionId,
                                        districtId);

                                Intent intent = new Intent(LoginActivity.this,
                                        MainActivity.class);

                                startActivity(intent);
                                // 绑定百度推送
                                Utils.bindBaiduPush(LoginActivity.this, proRegionId, cityRegionId, districtId);
                                // Finishing here keeps Back in MainActivity from returning to the
                                // login form.
                                LoginActivity.this.finish();
                            } else {
                                showMsg(message);

                            }

                        } catch (Exception e) {
                            // Catches JSON errors from a malformed or incomplete response, as well
                            // as any other exception thrown in the steps above.
                            Log.d("-------", e.toString());
                            myDialog.dismiss();
                            showMsg("请求失败，请稍后重试");

                        }
                    }
                });
    }

    /**
     * The user code set here is the value onResume checks. The token and chat fields are set only
     * when easemobPassword is non-empty, so an accessToken that arrives without it is not stored.
     * The chat user id is "m" plus the merchant id, e.g. merchantId 25 gives "m25".
     */
    private void saveToApp(String uesrId, String usercode, String merchantId, String easemobPassword, String accessToken) {
        MApplication.getInstance().setUserId(uesrId);
        MApplication.getInstance().setUserCode(usercode);
        MApplication.getInstance().setMerchantId(merchantId);

        if (!TextUtils.isEmpty(easemobPassword)) {
            MApplication.getInstance().setToken(accessToken);
            MApplication.getInstance().setChatPassword(easemobPassword);
            MApplication.getInstance().setChatUserID("m" + merchantId);
            MApplication.getInstance().setIsLoginChatServie("false");
        }

    }

    private void showMsg(String msg) {
        // Short toast shown with this activity as its context; every validation and network
        // message above goes through here.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

}
