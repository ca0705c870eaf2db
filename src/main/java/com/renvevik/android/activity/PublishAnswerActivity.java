/*
 * Lets the user write a text answer to a question, attach up to three pictures and post it to the
 * answer service. The photos list is shared by the picture grid, the picker and preview results,
 * and the upload request; its last entry is kept as an empty placeholder that the grid draws as
 * the add tile. Pressing submit builds a signed, possibly multipart, POST whose reply is decrypted
 * and parsed. Error code 0 ends the activity with the new answer as its result, and error code 10
 * renews the login token and retries the submission through onSuccess.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.entry.ReplyAnswer;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BitMapUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomAnswer;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Screen for composing one answer; the question id, the optional mentioned user's id and that
 * user's name arrive as intent extras under the keys declared below.
 */
@ContentView(R.layout.activity_reply)
public class PublishAnswerActivity extends BaseActivity implements TokenHelper.OnTokenListener {

    private static final String TAG = "PublishAnswerActivity";

    @ViewInject(R.id.question_pic_grid)
    private MenuGridView picGridView;
    /**
     * Real pictures sit at indices 0 to size-2 and the last entry is the add-tile placeholder, so
     * size 1 means no pictures and size 4 means three.
     */
    private List<LocalMedia> photos;
    private PicAdapter picAdapter;
    /**
     * Side length in pixels of each grid cell, set once in onCreate.
     */
    private int itemSize;

    private String mIconPath;

    /**
     * Comes from the QUESTION_ID extra and is 0 when that extra is absent.
     */
    private int qid;
    private String name;
    /**
     * 0 means no user is mentioned, and then atUserid is left out of the request.
     */
    private int atid;
    @ViewInject(R.id.progress)
    private ProgressBar progress;
    @ViewInject(R.id.btn_reply_submit)
    private TextView btnSubmit;
    @ViewInject(R.id.edit_content)
    private EditText editContent;
    /**
     * Set while a request is in flight and cleared by every callback path.
     */
    private boolean submiting;
    public static final int DELETE_PIC = 6;
    public static final String QUESTION_ID = "question_id";
    public static final String AT_USER_ID = "at_user_id";
    public static final String AT_USER_NAME = "at_user_name";
    public static final String SUBMIT_ANSWER = "submit_answer";

    @Event(R.id.iv_header_back)
    private void finish(View v) {
        finish();
    }

    /**
     * A submission starts when at least one picture is attached, or when the trimmed text is
     * non-empty and no submission is running.
     */
    @Event(R.id.btn_reply_submit)
    private void publish(View v) {
        String content = editContent.getText().toString().trim();
        if (photos.size() > 1 || (!TextUtils.isEmpty(content) && !submiting)) {
            submitAnswer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper.setOnTokenListener(this);
        // One fifth of the screen width, for example 1080 gives 216.
        itemSize = (int) (MainActivity.WIDTH * 0.2);
        photos = new ArrayList<>();
        // Seeds the placeholder, so the grid starts with only the add tile.
        photos.add(new LocalMedia(""));
        picAdapter = new PicAdapter();
        picGridView.setAdapter(picAdapter);

        Intent intent = getIntent();
        qid = intent.getIntExtra(QUESTION_ID, 0);
        atid = intent.getIntExtra(AT_USER_ID, 0);
        name = intent.getStringExtra(AT_USER_NAME);

    }

    /**
     * Shows progress and disables the button until a callback re-enables it.
     */
    private void submitAnswer() {
        submiting = true;
        progress.setVisibility(View.VISIBLE);
        String cTime = System.currentTimeMillis() + "";
        // The signature is the MD5 of channel id, timestamp and question id joined by "|", and the
        // same cTime string is sent so the server can recompute it.
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + qid);
        RequestParams params = new RequestParams("http://www.answers-service.example/applicationuser/v2/submitAnswer.do");
        params.addBodyParameter("channelid", getResources().getString(R.string.suny_channel));
        params.addBodyParameter("qid", qid + "");
        params.addBodyParameter("content", editContent.getText().toString());
        // Multipart is switched on only when real pictures exist, so a text-only answer goes as
        // plain form fields.
        if (photos.size() > 1) {
            params.setMultipart(true);
            // The loop stops before the last index so the placeholder, whose path is empty, is
            // never uploaded.
            for (int i = 0; i < photos.size() - 1; i++) {
                // 添加文件。
                params.addBodyParameter("images", new File(photos.get(i).getPath()), null);
            }
        }
        if (atid != 0) {
            params.addBodyParameter("atUserid", atid + "");
        }
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        // Sends the cached session id as a cookie so the server can tie the answer to the
        // signed-in user.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadData: url=" + params.toString());
        btnSubmit.setEnabled(false);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                btnSubmit.setEnabled(true);
                progress.setVisibility(View.GONE);
                try {
                    // The response body is 3DES-decrypted first and only then parsed as JSON, so a
                    // reply that fails either step falls into the catch below.
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    ReplyAnswer base = new Gson().fromJson(s, new TypeToken<ReplyAnswer>() {
                    }.getType());
                    switch (base.getErrorCode()) {
                        case 0:
                            CustomAnswer answer = new CustomAnswer();
                            answer.setIMAGES_LARGE(base.getIMAGES_LARGE());
                            answer.setAT_USER_NAME(base.getAT_USER_NAME());
                            answer.setUSER_ID(base.getUSER_ID());
                            answer.setA_STATUS(base.getA_STATUS());
                            answer.setA_CONTENT(base.getA_CONTENT());
                            answer.setIS_MYSELF(base.getIS_MYSELF());
                            answer.setQ_ID(base.getQ_ID());
                            answer.setCREATE_TIME(base.getCREATE_TIME());
                            answer.setUSER_PHOTO(base.getUSER_PHOTO());
                            answer.setUSER_NAME(base.getUSER_NAME());
                            answer.setAT_USER_ID(base.getAT_USER_ID());
                            answer.setID(base.getID());
                            Intent intent = new Intent();
                            intent.putExtra(SUBMIT_ANSWER, answer);
                            // Result code 2 carries the new answer under SUBMIT_ANSWER to
                            // whichever activity started this one.
                            setResult(2, intent);
                            submiting = false;
                            finish();
                            break;
                        case 10:
                            // Code 10 starts a token renewal with type 5; when it succeeds,
                            // onSuccess(int) calls submitAnswer again with the same text and
                            // pictures.
                            mHelper.loginToken(5, PublishAnswerActivity.this);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Reached when decryption or parsing fails, or when the parsed object is null.
                    submiting = false;
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                    showToast("提交答案失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                btnSubmit.setEnabled(true);
                progress.setVisibility(View.GONE);
                submiting = false;
                showToast("提交答案失败！");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                btnSubmit.setEnabled(true);
                progress.setVisibility(View.GONE);
                submiting = false;
            }

            // onFinished runs after the success, error or cancel callback, so the button, progress
            // bar and flag are restored whichever path was taken.
            @Override
            public void onFinished() {
                btnSubmit.setEnabled(true);
                progress.setVisibility(View.GONE);
                submiting = false;
            }
        });
    }

    class PicViewHolder {
        private ImageView img;

    }

    /**
     * Shows one cell per entry of photos, and the final cell is the add tile.
     */
    class PicAdapter extends BaseAdapter {
        public PicAdapter() {
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PicViewHolder holder;
            // A recycled cell keeps its holder in the view tag, so inflation and lookup happen
            // only for new cells.
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            // Size is reapplied on every call because recycled cells may come from any position.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            holder.img.setLayoutParams(layoutParams);

            // Only real pictures get a thumbnail decoded at cell size; the placeholder gets a
            // transparent image over the add-button background.
            if (position < photos.size() - 1) {
                Bitmap bitmap = BitMapUtils.getImageThumbnail(photos.get(position).getPath(), itemSize, itemSize);
                Log.d(TAG, "getView: path=" + photos.get(position));
                holder.img.setImageBitmap(bitmap);
            } else {
                holder.img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                holder.img.setBackgroundResource(R.drawable.add_pic_selector);
            }
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The handler reads photos.size() at click time, not at bind time, so it sees
                    // pictures added after the cell was drawn.
                    if (position < photos.size() - 1) {
                        List<LocalMedia> list = new ArrayList<>();
                        list.addAll(photos);
                        // The preview receives a copy without the placeholder, so position indexes
                        // the same picture in both lists.
                        list.remove(photos.size() - 1);
                        ImagePreviewActivity.startPreview(PublishAnswerActivity.this, list, list, 3, position);
                    } else {
                        // Four entries means three real pictures plus the placeholder, the upper
                        // limit.
                        if (photos.size() >= 4) {
                            showToast("最多可上传3张图片");
                        } else {
                            Intent intent = new Intent(PublishAnswerActivity.this, ImageSelectorActivity.class);
                            // Tells the selector how many pictures are already chosen, for example
                            // 1 when photos holds one picture and the placeholder.
                            intent.putExtra("extra_already_num", photos.size() - 1);
                            startActivityForResult(intent, 3);
                        }
                    }


                }
            });

            return convertView;
        }
    }

    /**
     * Token renewal succeeded, so the pending submission is sent again.
     */
    @Override
    public void onSuccess(int type) {
        submitAnswer();
    }

    @Override
    public void onTokenTimeOut(int type) {

    }

    @Override
    public void onError() {

    }

    /**
     * Builds a chooser with camera and gallery buttons; both start their activity with request
     * code 3, and each button dismisses the dialog first.
     */
    private void imageDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(this)
                .setView(v)
                .create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(getResources().getString(R.string.start_camera));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(getResources().getString(R.string.local_pic));
        startCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
                startActivityForResult(takePhotoIntent, 3);
            }
        });
        localPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 3);

            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
        // Tapping outside the dialog closes it without starting either picker.
        editDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        Log.d(TAG, "onActivityResult: data=" + data);
        // Results without data are ignored entirely, so cancelled pickers leave photos unchanged.
        if (data != null) {
            Uri uri;
            if (requestCode == 30) {
                uri = data.getData();
                mIconPath = BitMapUtils.getRealFilePath(this, uri);
                if (mIconPath != null) {
                    if (photos.size() > 1) {
                        int index = photos.size() - 2;
                    }

                    picAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 3) {
                // The selector returns only the newly chosen pictures, so they are appended rather
                // than replacing the list.
                final ArrayList<LocalMedia> images = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
                setData(images, false);
            } else if (resultCode == UCrop.REQUEST_CROP) {
                uri = UCrop.getOutput(data);
                mIconPath = BitMapUtils.getRealFilePath(this, uri);
                if (mIconPath != null) {
                    if (photos.size() > 1) {
                        int index = photos.size() - 2;
                    }
                }
            } else if (requestCode == DELETE_PIC) {
                // Each returned path removes every matching picture.
                ArrayList<CharSequence> list = data.getCharSequenceArrayListExtra("pic_paths");
                HashMap<String, Integer> map = new HashMap<>();
                for (CharSequence path : list) {
                    // The scan runs from size-2 down to 0 so removing an item doesn't shift
                    // indices still to be checked, and the placeholder is never compared.
                    for (int i = photos.size() - 2; i >= 0; i--)
                        if (photos.get(i).getPath().equals(path.toString()))
                            photos.remove(i);
                }
                picAdapter.notifyDataSetChanged();
            } else if (requestCode == ImagePreviewActivity.REQUEST_PREVIEW) {
                final boolean isDone = data.getBooleanExtra("isDone", false);
                // The preview returns the full remaining list, so it replaces photos.
                final List<LocalMedia> images = (List<LocalMedia>) data.getSerializableExtra("outputList");
                setData(images, true);
            }
        }
    }

    /**
     * Rebuilds photos while keeping the placeholder last: with clear false, [a, ""] plus [b, c]
     * becomes [a, b, c, ""]; with clear true, [a, b, ""] and a returned [b] becomes [b, ""].
     */
    private void setData(List<LocalMedia> images, boolean clear) {
        if (clear) {
            photos.clear();
        } else {
            photos.remove(photos.size() - 1);
        }
        photos.addAll(images);
        photos.add(new LocalMedia(""));
        picAdapter.notifyDataSetChanged();
    }

}
