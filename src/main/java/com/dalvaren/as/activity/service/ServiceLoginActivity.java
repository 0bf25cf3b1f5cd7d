/*
 * Runs the employee login screen, checking the form, posting the credentials as JSON and acting on
 * the returned user record. login validates the fields in a fixed order, saves the chosen network
 * line, hashes the password and posts to the Login controller's employee action over HTTPS; the
 * response handler closes the progress dialog on both outcomes. Only a certified user is stored on
 * the App object and in storage before the main screen opens. The activity also watches the
 * worker-number field to force upper case, and a double press of the back key within two seconds
 * closes the app.
 */
package com.dalvaren.as.activity.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.dalvaren.as.App;
import com.dalvaren.as.Config;
import com.dalvaren.as.R;
import com.dalvaren.as.UserTypeAdapter;
import com.dalvaren.as.base.BaseActivity;
import com.dalvaren.as.enumerate.UserTypeEnum;
import com.dalvaren.as.model.EmployeeLoginInfo;
import com.dalvaren.as.model.UserInfo;
import com.dalvaren.as.utils.CryptoUtils;
import com.dalvaren.as.utils.PhoneUtils;
import com.dalvaren.as.utils.ToastUtil;
import com.dalvaren.aslib.http.RequestUrl;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ServiceLoginActivity extends BaseActivity implements TextWatcher {

    EditText editTel;
    EditText editWorkerNo;
    EditText editPassword;
    Spinner spin_web_line;
    /**
     * Time of the last back-key press that showed the exit prompt; it starts at 0, so the first
     * press always shows the prompt.
     */
    private long exitTime = 0;
    /**
     * The window in milliseconds in which a second back press exits.
     */
    private long waitTime = 2 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_login);
        getSupportActionBar().hide();
        editTel = (EditText) findViewById(R.id.editTel);
        editWorkerNo = (EditText) findViewById(R.id.editWorkerNo);
        // The watcher is attached before the saved values are restored below, so a restored worker
        // number is also upper-cased.
        editWorkerNo.addTextChangedListener(this);
        editPassword = (EditText) findViewById(R.id.editPassword);
        spin_web_line = (Spinner) findViewById(R.id.spin_web_line);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        Button btnForget = (Button) findViewById(R.id.btnForget);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.phone(ServiceLoginActivity.this, Config.FIND_PASSWORD_TEL);
            }
        });

        Button btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ServiceLoginActivity.this, ServiceRegisterActivity.class);
                startActivityAnimate(intent);
            }


        });

        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        App app = (App) getApplicationContext();
        // Two flags pick the version label prefix: a test label when both are set, a development
        // label when only kDevelop is set, and the plain version label otherwise.
        if (Config.kDevelop) {
            if (Config.kTest) {
                txtVersion.setText("测试环境，版本号：" + app.getAppVersion());
            } else {
                txtVersion.setText("开发环境，版本号：" + app.getAppVersion());
            }
        } else {
            txtVersion.setText("版本号：" + app.getAppVersion());
        }
        // If a last-used mobile number is stored, that number and the last worker number are
        // filled in; otherwise both fields stay empty.
        if(!app.getUserInfo().getLastMobile().isEmpty()){
            editTel.setText(app.getUserInfo().getLastMobile());
            editWorkerNo.setText(app.getUserInfo().getLastCode());
        }
        // The four line choices for the spinner; with no earlier selection the spinner shows the
        // first entry.
        List<String> list=new ArrayList<String>();
        list.add("自动");
        list.add("联通");
        list.add("电信");
        list.add("域名");
        ArrayAdapter<String> lineAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,list);
        lineAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_web_line.setAdapter(lineAdapter);
    }

    private void login() {
        // Checks run in a fixed order: worker number, mobile, password, then line, and only the
        // first failing one is reported; trim means input of only spaces counts as empty.
        if (editWorkerNo.getText().toString().trim().length() == 0) {
            //无工号
            Toast.makeText(this, "请输入工号!", Toast.LENGTH_LONG).show();
        } else if (editTel.getText().toString().trim().length() == 0) {
            //无手机号码
            Toast.makeText(this, "请输入手机号码!", Toast.LENGTH_LONG).show();
        } else if (editPassword.getText().toString().trim().length() == 0) {
            //无密码
            Toast.makeText(this, "请输入密码!", Toast.LENGTH_LONG).show();
        } else if (spin_web_line.getSelectedItem().toString().trim().isEmpty()) {
            //未选择登录线路
            Toast.makeText(this, "请选择线路登录!", Toast.LENGTH_LONG).show();
        } else {
            //保存选中线路
            SharedPreferences sharedLine = getSharedPreferences("LoginLine", MODE_PRIVATE);
            // commit writes the chosen line name under "LineName" synchronously, before the
            // request is built.
            SharedPreferences.Editor editor = sharedLine.edit();
            editor.putString("LineName", spin_web_line.getSelectedItem().toString().trim());
            editor.commit();

            // Every path through the response handler closes this dialog.
            showProgressDialog("登录中，请稍后...");
            RequestUrl request = new RequestUrl();
            request.setHttps(true);
            request.setControlName("Login");
            request.setActionName("employee");
            request.setApiVersion("1.0");

            EmployeeLoginInfo loginInfo = new EmployeeLoginInfo();
            loginInfo.setMobile(editTel.getText().toString());
            loginInfo.setCode(editWorkerNo.getText().toString());
            // Only the MD5 hash of the password is placed in the request body, never the plain
            // text.
            loginInfo.setPassword(CryptoUtils.md5(editPassword.getText().toString()));

            GsonBuilder builder = new GsonBuilder();
            // The same adapter for UserTypeEnum is registered when writing the request and when
            // reading the response, so both directions map the enum the same way.
            Gson gson = builder.registerTypeAdapter(UserTypeEnum.class, new UserTypeAdapter()).create();
            String jsonString = gson.toJson(loginInfo);
            postJson(request, jsonString, new TextHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    hideProgressDialog();
                    // Closing the dialog before onError means the dialog is gone before any error
                    // message is shown.
                    onError(statusCode, responseString, throwable);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                    hideProgressDialog();
                    Toast.makeText(ServiceLoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();

                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.registerTypeAdapter(UserTypeEnum.class, new UserTypeAdapter()).create();
                    // The body is read into UserInfo with the same Gson setup used for the
                    // request.
                    UserInfo userInfo = gson.fromJson(responseBody, UserInfo.class);

                    // 判断是否已认证
                    if (userInfo.isCertified()) {
                        App app = (App) getApplicationContext();
                        // The certified user is set on the App object and saved, and only then is
                        // AuthMainActivity started; an uncertified user is neither stored nor let
                        // through.
                        app.setUserInfo(userInfo);
                        userInfo.save(getApplicationContext());
                        Intent intent = new Intent(ServiceLoginActivity.this, AuthMainActivity.class);
                        startActivityAnimate(intent);
                    } else {
                        ToastUtil.show(ServiceLoginActivity.this, "您还没有通过认证");
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Pressing back at 10000 ms shows the prompt and sets exitTime; a second press at 11500 ms
        // is 1500 ms later, under 2000, so it exits, while a press at 12500 ms would show the
        // prompt again and reset the timer.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - exitTime) >= waitTime) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = currentTime;
            } else {
                App app = (App) getApplicationContext();
                // Goes through the App object to finish the app's activities instead of only this
                // screen.
                app.finishActivites(true);
            }
            // Returning true consumes the back key, so it never falls through to the default
            // behavior that closes just this activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher is removed first because setText would call onTextChanged again and recurse
        // without end; it is added back once the text is replaced.
        editWorkerNo.removeTextChangedListener(this);
        editWorkerNo.setText(s.toString().toUpperCase());// 输入大写
        // Moves the cursor to the end, since replacing the text would otherwise move the caret
        // away from where typing continues.
        editWorkerNo.setSelection(s.toString().length());
        editWorkerNo.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
