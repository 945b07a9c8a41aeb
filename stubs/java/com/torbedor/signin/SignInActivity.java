/*
 * Stand-in for the sign-in service (phone/third-party login), which cannot be had: a plain page that
 * asks stubs/server for the user of the name typed (/api/account/login) and hands the user and token
 * to the app's Account; when someone is logged in it offers to log out.
 */
package com.torbedor.signin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

public class SignInActivity extends Activity {

    private TextView mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        mStatus = new TextView(this);
        mStatus.setId(R.id.signin_status);
        root.addView(mStatus);
        Account account = Account.getInstance();
        if (account.isLoggedIn()) {
            mStatus.setText("已登录：" + account.getNickName() + "（" + account.getUserName() + "）");
            Button logout = new Button(this);
            logout.setId(R.id.signin_logout);
            logout.setText("退出登录");
            logout.setOnClickListener(v -> {
                Account.getInstance().logout();
                finish();
            });
            root.addView(logout);
        } else {
            mStatus.setText("登录");
            EditText name = new EditText(this);
            name.setId(R.id.signin_name);
            name.setHint("用户名");
            root.addView(name);
            Button login = new Button(this);
            login.setId(R.id.signin_login);
            login.setText("登录");
            login.setOnClickListener(v -> login(name.getText().toString().trim()));
            root.addView(login);
        }
        setContentView(root);
    }

    private void login(String name) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> IreaderApplication.getInstance().post(() -> {
            if (event != HttpChannel.EVENT_DATA) {
                mStatus.setText("登录失败：网络异常");
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(obj));
                if (json.optInt("code", -1) != 0) {
                    mStatus.setText("登录失败：" + json.optString("msg"));
                    return;
                }
                JSONObject body = json.getJSONObject("body");
                Account.getInstance().login(body.getString("userName"), body.optString("nick"), body.getString("token"));
                finish();
            } catch (Exception e) {
                mStatus.setText("登录失败：" + e.getMessage());
            }
        }));
        channel.getUrlString(URL.URL_ACCOUNT_LOGIN + "?name=" + android.net.Uri.encode(name));
    }
}
