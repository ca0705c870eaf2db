/*
 * Final step of phone registration. It takes the phone number from the login_phone extra, checks
 * that the two typed passwords match, and registers the number with an MD5-hashed password and a
 * signed timestamp. When the error code is 0, it returns the phone and the hashed password to the
 * caller with the PHONE_REGISTER_ACTION result and stores the returned shared code.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.PhoneRegist;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.SPUtils;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_set_pwd)
public class SetPwdActivity extends BaseActivity {

    public static final String PHONE_NO = "phone_no";
    public static final String PHONE_PWD = "phone_pwd";

    private static final String TAG = "SetPwdActivity";

    //手机号
    private String mPhone  ;
    //输入密码
    @ViewInject(R.id.userPwd)
    private EditText mUserPwdET;
    //确认密码
    @ViewInject(R.id.userPwdAgain)
    private EditText mUserPwdAgainET;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("login_phone");
    }

    @Event(R.id.back)
    private void back(View v) throws Exception {
        finish();
    }
    @Event(R.id.btn_submit)
    private void submit(View view) {
        String userPwd = mUserPwdET.getText().toString().trim();
        String userPwdAgain = mUserPwdAgainET.getText().toString().trim();
        // The match is checked before the length, both on trimmed text. Passwords shorter than 6
        // characters are refused, and no request is made.
        if(!userPwd.equals(userPwdAgain)){
            Toast.makeText(SetPwdActivity.this,getResources().getString(R.string.pwd_no_equals),Toast.LENGTH_LONG).show();
        }else if(userPwd.length() < 6){
            Toast.makeText(SetPwdActivity.this,getResources().getString(R.string.pwd_length),Toast.LENGTH_LONG).show();
        }else{
            // Only the hash is sent. The sign is the MD5 of phone, hash and millisecond time
            // joined by "|". For phone p, hash h and time 1000 it hashes "p|h|1000", so the same
            // three values go out as phoneNo, pwd and cTime.
            final String pwd = MD5.md5(userPwd);
            String time = "" + System.currentTimeMillis();
            String sign = MD5.md5(mPhone+ "|"+pwd+"|"+time);
            RequestParams params = new RequestParams("http://www.voicebook.example/applicationuser/v2/phoneRegedit.do");
            params.addBodyParameter("phoneNo", mPhone);
            params.addBodyParameter("pwd", pwd);
            params.addBodyParameter("cTime", time);
            params.addBodyParameter("sign", sign);
            Log.d(TAG, "regedit:RequestParams sent");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        String deResult = BookUtils.decryptThreeDESECB(result);
                        Log.d(TAG, "onSuccess: +" + deResult);
                        PhoneRegist phoneRegist = new Gson().fromJson(deResult, new TypeToken<PhoneRegist>() {
                        }.getType());
                        if(phoneRegist.getErrorCode() == 0){
                            // login() calls finish() but still returns normally, so the shared
                            // code is saved after it. PHONE_PWD carries the hash, not the typed
                            // password.
                            login(mPhone,pwd);
                            SPUtils.put(SetPwdActivity.this,"shared_code",phoneRegist.getUser().getSHARED_CODE());
                        }else{
                            Toast.makeText(SetPwdActivity.this,"注册失败！",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        // Decrypt or parse failures are only printed, and no message is shown.
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(SetPwdActivity.this,"注册失败！",Toast.LENGTH_LONG).show();
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) { }
                @Override
                public void onFinished() { }
            });
        }
    }

    /**
     * Hands the credentials back through setResult instead of opening a new screen, so only a
     * caller that started this activity for a result receives them.
     */
    private void login(String phone,String pwd){
        Intent intent = new Intent();
        intent.putExtra(PHONE_NO,phone);
        intent.putExtra(PHONE_PWD,pwd);
        setResult(LoginActivity.PHONE_REGISTER_ACTION,intent);
        finish();
    }
}
