/*
 * Shows and edits the signed-in user's profile: nickname, sex, age, student number and avatar. On
 * creation it fetches the profile over HTTP, decrypts and parses the reply, caches the JSON on
 * disk and fills the views. When that request fails it falls back to the cache, or to the values
 * kept in SPUtils. Sex and age are chosen from a list dialog, and the avatar comes from the camera
 * or gallery and is cropped with UCrop before upload. A server reply with error code 10 hands a
 * request code to TokenHelper, whose onSuccess reruns that request, while onTokenTimeOut leads to
 * login and onActivityResult can rerun it on return.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.LoadUserInfo;
import com.renvevik.android.entry.LoadUserInfoBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BitMapUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.SDCardUtils;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.android.widget.CircleView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_userinfo)
public class UserInfoActivity extends BaseActivity implements TokenHelper.OnTokenListener {
	private static final String TAG = "UserInfoActivity";
	@ViewInject(R.id.user_account)
	private TextView mUserAccountView;
	@ViewInject(R.id.name_edit)
	private EditText mNameET;
	/**
	 * Holds 男, 女 or the placeholder; modifyUserInfo reads the sex back from this view, not from
	 * mSex.
	 */
	@ViewInject(R.id.sex_no_setting)
	private TextView mSexView;
	/**
	 * Holds text such as 12岁 or the placeholder; modifyUserInfo strips the suffix before sending.
	 */
	@ViewInject(R.id.age_no_setting)
	private TextView mAgeView;
	@ViewInject(R.id.num_edit)
	private EditText mNumET;
	@ViewInject(R.id.user_icon)
	private CircleView mUserIconView;
	@ViewInject(R.id.user_account_icon)
	private ImageView mUserAccountIconView;
	/**
	 * Dialog opened by showInfoDialog, kept in a field so that the row click handler in Adapter
	 * can dismiss it after a choice.
	 */
	private AlertDialog mAlertDialog;
	/**
	 * Last values picked in the list dialog; the same text is also written into the age and sex
	 * views.
	 */
	private String mAge;
	private String mSex;
	/**
	 * File the camera writes its photo to. Its name is fixed once in onCreate, so every capture
	 * during this activity reuses the same path.
	 */
	private File sdcardTempFile;
	/**
	 * Local path of the cropped avatar, set from the UCrop result and read by modifyIcon. It must
	 * be non-null before modifyIcon runs, because new File(null) throws.
	 */
	private String mIconPath;
    private ImageOptions imageOptions;
    /**
     * Text of the no_setting string, shown as the placeholder for empty fields and compared
     * against in modifyUserInfo to detect fields the user has not set.
     */
    private String def;
    private LoadUserInfo mUser;
    /**
     * Base for the request codes below, which come out as 33, 34 and 35. Each code is passed to
     * TokenHelper.loginToken and comes back into onSuccess, and is also checked as a requestCode
     * in onActivityResult. It must therefore stay distinct from the gallery (3), camera (30) and
     * UCrop request codes.
     */
    public static final int ACTION_USERINFO = 21;
    public static final int LOADUSERINFO = ACTION_USERINFO+12;
    public static final int MODIFYICON = ACTION_USERINFO+13;
    public static final int MODIFYUSERINFO = ACTION_USERINFO+14;

    @Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Images that fail to load show default_sdk_login, and every avatar bind in this class
        // uses these options.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.MATRIX)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.mipmap.default_sdk_login);
        imageOptions = builder.build();
        // Registered before loadUserInfo so that a token renewal triggered by its reply reaches
        // this activity's onSuccess.
        mHelper.setOnTokenListener(this);

        // The placeholder must be known before the user can press modify, because modifyUserInfo
        // compares view text with it.
        def = getResources().getString(R.string.no_setting);
        loadUserInfo();
        // Creates the data directory if it is absent; File.mkdir makes only the last level, so its
        // parent must already exist.
        setPicPath(SDCardUtils.getBookDatapath());
        // SystemClock.currentThreadTimeMillis is the CPU time of the current thread, not
        // wall-clock time.
        String photoPath = SDCardUtils.getBookDatapath()+"usericon_" + SystemClock.currentThreadTimeMillis() + ".jpg";
        sdcardTempFile = new File(photoPath);
	  }

    /**
     * Fetches the profile with the session cookie and, on success, caches the decrypted JSON and
     * fills the views. The cache file is named by the MD5 of the request's string form, so the
     * fallback in onError finds it only when a later request produces the same string.
     */
    private void loadUserInfo(){
        String cTime = ""+System.currentTimeMillis();
        String name = SPUtils.get(x.app(),"user_name","").toString();
        String sign = MD5.md5(name+"|"+cTime);
        RequestParams params = new RequestParams("http://www.learnapp.example/applicationuser/v2/loadUserInfo.do");
        params.addHeader("Cookie", "JSESSIONID="+AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url="+params.toString());
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The body arrives encrypted; a failed decrypt or parse lands in the catch
                    // below and leaves the views as they were.
                    String json = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + json);
                    LoadUserInfoBase base = new Gson().fromJson(json, new TypeToken<LoadUserInfoBase>() {
                    }.getType());
                    // 0 means success. 10 asks TokenHelper to renew the login with LOADUSERINFO,
                    // after which onSuccess calls this method again. Any other code is ignored
                    // here.
                    if (base.getErrorCode() == 0) {
                        // Only replies with code 0 are written to the cache, so the fallback below
                        // reads only a successful profile.
                        MyFileUtils.saveFile(dir, path, json);
                        mUser = base.getUser();
                        setUserInfo(mUser);
                    }else if(base.getErrorCode() == 10){
                        mHelper.loginToken(LOADUSERINFO,UserInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network failure the last cached profile is shown; with no cache, setData
                // fills the account row and avatar from SPUtils instead.
                String value = MyFileUtils.file2String(dir + File.separator + path);
                if (TextUtils.isEmpty(value)){
                    setData();
                }else{
                    LoadUserInfoBase base = new Gson().fromJson(value, new TypeToken<LoadUserInfoBase>() {
                    }.getType());
                    setUserInfo(base.getUser());
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onSuccess(int code) {
        switch (code){
            case LOADUSERINFO:
                loadUserInfo();
                break;
            case MODIFYICON:
                modifyIcon();
                break;
            case MODIFYUSERINFO:
                modifyUserInfo();
                break;
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onTokenTimeOut(int code) {
        gotoLogin(this,code);
    }

    /**
     * Uploads the cropped avatar at mIconPath as the multipart field photo. On code 0 the server's
     * photo URL replaces the local preview, is stored as user_image and is broadcast. On code 10
     * the upload is retried through TokenHelper with MODIFYICON, reusing the same mIconPath.
     */
    private void modifyIcon(){
        RequestParams params = new RequestParams("http://www.learnapp.example/applicationuser/v2/modifyUserPhoto.do");
        params.setMultipart(true);
        params.addBodyParameter("photo", new File(mIconPath), null);
        params.addHeader("Cookie", "JSESSIONID="+AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url="+params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    String json = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + json);
                    LoadUserInfoBase base = new Gson().fromJson(json, new TypeToken<LoadUserInfoBase>() {
                    }.getType());
                    if(base.getErrorCode() == 0){
                        LoadUserInfo user = base.getUser();
                        String icon = user.getUSER_PHOTO();
                        x.image().bind(mUserIconView, icon, imageOptions, null);
                        SPUtils.put(UserInfoActivity.this,"user_image",icon);
                        sendLoginInfo();
                    }else if(base.getErrorCode() == 10){
                        mHelper.loginToken(MODIFYICON,UserInfoActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();

            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Validates the form and submits it. The checks run in the order name, sex, age; each failure
     * shows a toast and sends nothing. The sign is built from the trimmed name and the same cTime
     * that is sent with it.
     */
    private void modifyUserInfo(){
        String cTime = ""+System.currentTimeMillis();
        final String name = mNameET.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            showToast("昵称不能为空！");
        }else{
            String sex = mSexView.getText().toString();
            // The view shows 男 or 女 and the server expects 1 or 2. Any other text, such as the
            // placeholder, passes through unchanged and is caught by the next check.
            if (sex.equals("男")){
                sex = "1";
            }else if (sex.equals("女")){
                sex = "2";
            }
            String sign = MD5.md5(name+"|"+cTime);
            RequestParams params = new RequestParams("http://www.learnapp.example/applicationuser/v2/modifyUserInfo.do");
            params.addBodyParameter("name", name);
            if (sex.equals(def)){
                showToast("请选择性别");
            }else{
                params.addBodyParameter("sex", sex);
                String num = mNumET.getText().toString().trim();
                // An unset student number is sent as an empty string rather than as the
                // placeholder text.
                if (num.equals(def)){
                    num = "";
                }
                params.addBodyParameter("studentNo", num);
                String age = mAgeView.getText().toString().trim();
                if (age.equals(def)){
                    showToast("请选择年龄");
                }else{
                    // Age text such as 12岁 becomes 12 before sending.
                    age = age.replace("岁","");
                    params.addBodyParameter("age", age);
                    params.addBodyParameter("cTime", cTime);
                    params.addBodyParameter("sign", sign);
                    params.addHeader("Cookie", "JSESSIONID="+AppContext.CACHE_COOKIES);
                    params.addHeader("Content-Type", "application/json;charset=UTF-8");
                    Log.d(TAG, "loadBook: url="+params.toString());
                    x.http().get(params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String s) {
                            try {
                                String json = BookUtils.decryptThreeDESECB(s);
                                Log.d(TAG, "onSuccess: +" + json);
                                LoadUserInfoBase base = new Gson().fromJson(json, new TypeToken<LoadUserInfoBase>() {
                                }.getType());
                                // Code 0 stores the new name, broadcasts and closes the screen.
                                // Code 10 renews the login and then reruns this method, which
                                // reads the form again. Any other code shows the server's
                                // errorInfo.
                                if(base.getErrorCode() == 0){
                                    SPUtils.put(UserInfoActivity.this,"user_name",name);
                                    sendLoginInfo();
                                    showToast(getResources().getString(R.string.modify_success));
                                    finish();
                                }else if(base.getErrorCode() != 10){
                                    Toast.makeText(UserInfoActivity.this,base.getErrorInfo(),Toast.LENGTH_LONG).show();
                                }else{
                                    mHelper.loginToken(MODIFYUSERINFO,UserInfoActivity.this);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            showToast(getResources().getString(R.string.modify_fail));
                        }

                        @Override
                        public void onCancelled(CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            }

        }

    }

    /**
     * Fills the form from a server profile, replacing empty or zero values with the placeholder.
     * Name and photo are written to SPUtils before setData runs, because setData reads the account
     * name and avatar back from there.
     */
    private void setUserInfo(LoadUserInfo user){
        def = getResources().getString(R.string.no_setting);
        mNameET.setText(user.getUSER_NAME());
        x.image().bind(mUserIconView,user.getUSER_PHOTO(),imageOptions,null);
        String userAge;
        // Age 0 means unset; otherwise 12 is shown as 12岁, the form that modifyUserInfo later
        // strips.
        if(user.getUSER_AGE() == 0){
            userAge = def;
        }else{
            userAge = user.getUSER_AGE()+"岁";
        }
        mAgeView.setText(userAge);
        String num = user.getSTUDENT_NO();
        if(TextUtils.isEmpty(num)){
            num = def;
        }
        mNumET.setText(num);
        String sex = user.getUSER_SEX();
        if (TextUtils.isEmpty(sex)){
            sex = def;
        }
        // Server codes 1 and 2 become 男 and 女; other non-empty values are shown as received.
        if (sex.equals("1")){
            sex = "男";
        }else if (sex.equals("2")){
            sex = "女";
        }
        mSexView.setText(sex);
        SPUtils.put(UserInfoActivity.this,"user_name",user.getUSER_NAME());
        SPUtils.put(UserInfoActivity.this,"user_image",user.getUSER_PHOTO());
        setData();
        sendLoginInfo();
    }
	
	@Event(R.id.userinfo_back)
	private void back(View v) throws DbException{
		finish();
	}
	
	@Event(R.id.modify)
	private void submit(View v) throws DbException{
        modifyUserInfo();
	}

    /**
     * When the name field gains focus, the placeholder text is removed so the user edits a blank
     * or real value, and the cursor moves to the end. A field holding only the placeholder, for
     * example, becomes empty.
     */
    @Event(value = R.id.name_edit,type = OnFocusChangeListener.class)
    private void nameEdit(View v,boolean focus) throws DbException{
        Log.d(TAG, "nameEdit: focus="+focus);
        if (focus){
            String text = mNameET.getText().toString().replace(getResources().getString(R.string.no_setting), "");
            mNameET.setText(text);
            mNameET.setSelection(text.length());
        }
    }
    /**
     * Same placeholder removal and cursor placement for the student number field.
     */
    @Event(value = R.id.num_edit,type = OnFocusChangeListener.class)
    private void numEdit(View v,boolean focus) throws DbException{
        Log.d(TAG, "nameEdit: focus="+focus);
        if (focus){
            String text = mNumET.getText().toString().replace(getResources().getString(R.string.no_setting), "");
            mNumET.setText(text);
            mNumET.setSelection(text.length());
        }
    }
	
	@Event(R.id.user_layout)
	private void userIcon(View v) throws DbException{
		imageDialog();
	}
	
	/**
	 * Both the avatar row and this layout open the same photo source dialog.
	 */
	@Event(R.id.userinfo_layout)
	private void userLayou(View v) throws DbException{
		imageDialog();
	}

    /**
     * Focusing the field runs nameEdit's placeholder removal before the keyboard opens.
     */
    @Event(R.id.name_layout)
    private void namelayout(View v) throws DbException{
        openKeybord(mNameET,this);
    }
    @Event(R.id.num_layout)
    private void numlayout(View v) throws DbException{
        openKeybord(mNumET,this);
    }
	
	/**
	 * Each sex option is one character long, which is how the row click in Adapter tells a sex
	 * choice from an age choice.
	 */
	@Event(R.id.sex_layout)
	private void sexlayout(View v) throws DbException{
		List<String> list = new ArrayList<>();
		list.add("男");
		list.add("女");
		showInfoDialog(list,getResources().getString(R.string.title_sex));
	}
	
	@Event(R.id.age_layout)
	private void agelayout(View v) throws DbException{
		// Ages 1 to 99, each as text such as 1岁, so every age option has at least two characters.
		List<String> list = new ArrayList<>();
		for(int i=1;i<=99;i++){
			list.add(i+"岁");
		}
		showInfoDialog(list, getResources().getString(R.string.title_age));
	}

    /**
     * Requests focus first so that the input method attaches to this field, then shows the
     * keyboard with SHOW_FORCED and toggles it as well.
     */
    public void openKeybord(EditText editText, Context mContext) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Fills the account row from SPUtils with the name, the avatar and an icon for the login type.
     * A type other than the three handled leaves the icon unchanged.
     */
    private void setData(){
        final String name = SPUtils.get(x.app(),"user_name","").toString();
        final String icon = SPUtils.get(x.app(),"user_image","").toString();
        int type = (int) SPUtils.get(x.app(),"login_type",0);
        mUserAccountView.setText(name);
        x.image().bind(mUserIconView,icon,imageOptions,null);
        // login_type: 2 = WeChat, 3 = Weibo, 4 = QQ
        switch (type){
            case LoginActivity.TYPE_WECHAT:
                mUserAccountIconView.setImageResource(R.mipmap.skyblue_logo_wechat_checked);
                break;
            case LoginActivity.TYPE_WEIBO:
                mUserAccountIconView.setImageResource(R.mipmap.skyblue_logo_sinaweibo_checked);
                break;
            case LoginActivity.TYPE_QQ:
                mUserAccountIconView.setImageResource(R.mipmap.skyblue_logo_qq_checked);
                break;
        }
    }

	/**
	 * Reuses the multi_video layout with relabelled buttons. Camera capture writes to
	 * sdcardTempFile under request code 30 and gallery pick uses code 3; both results continue in
	 * onActivityResult.
	 */
	private void imageDialog(){
        View v = LayoutInflater.from(this).inflate(
                R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(this).setView(v)
                .create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(getResources().getString(R.string.start_camera));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(getResources().getString(R.string.local_pic));
        startCamera.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
                startActivityForResult(takePhotoIntent, 30);
            }
        });

        localPic.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(intent, 3);
            }
        });

        v.findViewById(R.id.btn_cancel).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        editDialog.dismiss();
                    }
                });
        editDialog.show();
	}

    /**
     * 拍照结束后
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult: data="+data);
        // 拍照(30)的照片在 sdcardTempFile，相机返回的 data 可能为空
        if (data != null || requestCode == 30) {
            // Gallery results are accepted whenever data is present. Camera results need
            // RESULT_OK, since the photo is read from sdcardTempFile rather than from data.
            if (requestCode == 3 || (requestCode == 30 && resultCode == RESULT_OK)) {
                Uri sourceUri = requestCode == 30 ? Uri.fromFile(sdcardTempFile) : data.getData();
                if (sourceUri != null) {
                    // Each crop writes to a new file, and the result comes back under
                    // UCrop.REQUEST_CROP.
                    String cropPath = SDCardUtils.getBookDatapath()+"user_crop_icon_" + SystemClock.currentThreadTimeMillis() + ".jpg";
                    UCrop uCrop = UCrop.of(sourceUri,Uri.fromFile(new File(cropPath)));
                    uCrop.start(this);
                }
            }else if (requestCode == UCrop.REQUEST_CROP) {
                Uri uri = UCrop.getOutput(data);
                // The crop output URI is turned into a file path, and the upload runs only if that
                // conversion yields a path.
                mIconPath = BitMapUtils.getRealFilePath(this, uri);
                if (mIconPath != null) {
                    modifyIcon();
                }
            } else if(requestCode == LOADUSERINFO && resultCode != LoginActivity.LOGIN_FAIL){
                loadUserInfo();
            }else if(requestCode == MODIFYICON && resultCode != LoginActivity.LOGIN_FAIL){
                modifyIcon();
            }else if(requestCode == MODIFYUSERINFO && resultCode != LoginActivity.LOGIN_FAIL){
                modifyUserInfo();
            }
            // After any handled result, a set mIconPath is shown as a local preview. A successful
            // modifyIcon later replaces it with the server URL.
            if(!TextUtils.isEmpty(mIconPath)){
                x.image().bind(mUserIconView,mIconPath,imageOptions,null);
            }
        }
    }

    private void setPicPath(String parent) {
        File file = new File(parent);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Scales the avatar at mIconPath to 400 by 400, saves it as a PNG named by the current time
     * under takePhoto/, and returns that full path.
     */
    private String fixPic() {
        Bitmap bm = BitMapUtils.resizeImage(mIconPath, 400, 400);
        String fileUrl = SDCardUtils.getBookDatapath() + "takePhoto/";
        String name = System.currentTimeMillis() + ".png";
        BitMapUtils.saveBitmap(bm, fileUrl , name);
        return fileUrl+name;
    }
	
	/**
	 * Builds a titled list dialog of options; tapping a row fills the sex or age view through
	 * Adapter.
	 */
	private void showInfoDialog(List<String> list,String title) {
		View v = LayoutInflater.from(this).inflate(R.layout.user_modify, null);
		ListView listView = (ListView) v.findViewById(R.id.user_modify_listview);
		TextView tv = (TextView) v.findViewById(R.id.user_modify_title);
		tv.setText(title);
		Adapter adapter = new Adapter(list);
		listView.setAdapter(adapter);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		mAlertDialog = builder.create();
		mAlertDialog.show();
		// The custom view is installed on the dialog's window only after show().
		mAlertDialog.getWindow().setContentView(v);
	}

    /**
     * Lists plain strings for showInfoDialog. A click on a row closes mAlertDialog and writes the
     * tapped text into the sex or age view.
     */
    class Adapter extends BaseAdapter{
    	List<String> list;
        /**
         * Selection index, -1 for none, set through setSelect.
         */
        private int index = -1;

        public Adapter(List<String> list){
        	this.list = list;
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        public void setSelect(int i) {
            index = i;
        }

        @SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder ;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder only
            // when convertView is null.
            if (convertView == null) {
            	holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.lv_item, null);
                holder.tv = (TextView) convertView.findViewById(R.id.lv_item_tv);
                holder.layout = convertView.findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }
            final String text = list.get(position);
            holder.tv.setText(text);
            // The listener is set again on every call so that a recycled row acts on the text of
            // its current position.
            holder.layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(mAlertDialog.isShowing()){
                		mAlertDialog.dismiss();
                	}
                	// Length 1 means 男 or 女, while age options such as 1岁 are at least two
                	// characters long.
                	if(text.length() == 1){
                		 mSex = text;
                		 mSexView.setText(mSex);
                	}else{
                		 mAge = text;
                		 mAgeView.setText(mAge);
                	}
                }
            });
            return convertView;
        }
    }
    /**
     * Caches a row's views and is stored as that row's tag.
     */
    class ViewHolder {
        private View layout;
        private TextView tv;
    }

    /**
     * Sends an action_login broadcast with no extras; it is called after each successful profile
     * load, avatar upload or profile change.
     */
    private void sendLoginInfo() {
        Intent intent = new Intent("action_login");
        sendBroadcast(intent);
    }
}
