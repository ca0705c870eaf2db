/*
 * Lets the user compose a question with a title, optional text, up to three pictures, a grade, a
 * subject and a reward score, then posts it to the server. On create it fetches the grade, subject
 * and point-balance config; the reply is decrypted, cached to disk and turned into two grid
 * adapters whose clicks set gradeId and subjectId. The photos list always ends with an empty-path
 * placeholder that the picture grid draws as the add cell, and every picture path goes through
 * that list. When either request returns error code 10, a token refresh runs and its onSuccess
 * callback repeats the same request through action. A successful submit either hands the question
 * to the chat helper or returns it to the caller as an activity result.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.renvevik.android.entry.PublishQuestionConfig;
import com.renvevik.android.entry.PublishQuestionGrade;
import com.renvevik.android.entry.PublishQuestionScore;
import com.renvevik.android.entry.PublishQuestionSubject;
import com.renvevik.android.entry.SubmitQuestionBase;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BitMapUtils;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.MenuGridView;
import com.taobao.openimui.entity.CustomQuestion;
import com.taobao.openimui.entity.SubmitQuesiton;
import com.taobao.openimui.sample.ChattingOperationCustomSample;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_publish_question)
public class PublishQuestionActivity extends BaseActivity implements TokenHelper.OnTokenListener {
    /**
     * Intent extra keys: ALL_QUESTION is read in onCreate to choose how a submitted question is
     * delivered, and SUBMIT_QUESTION names the extra that carries the result back to the caller.
     */
    public static final String ALL_QUESTION = "all_question";
    public static final String SUBMIT_QUESTION = "submit_question";
    private static final String TAG = "PublishQuestionActivity";
    /**
     * Request-type codes passed to mHelper.loginToken; after a token refresh succeeds, the same
     * code comes back through onSuccess and action uses it to repeat the matching request.
     * PUBLISH_QUESTION is also the result code set on success.
     */
    private static final int LOAD_PUBLISH_QUESTION_CONFIG = 5;
    public static final int PUBLISH_QUESTION = 7;
    public static final int DELETE_PIC = 6;
    private ImageOptions imageOptions;
    /**
     * Both ids start at 1 and only change when a non-blank grid cell is clicked; they go into the
     * submit body and the signature.
     */
    private int subjectId = 1;
    private int gradeId = 1;

    @ViewInject(R.id.publish_btn)
    private TextView publishBtn;
    private int selectGradeIndex;
    private int selectSubjectIndex;
    private String subjectName;
    private String gradeName;
    /**
     * userScore is the balance read from the config reply and stays 0 until it arrives; score is
     * the reward currently highlighted, which setScore parses from the button text.
     */
    private int userScore;
    private int score;
    @ViewInject(R.id.score10_tv)
    private TextView score10TV;
    @ViewInject(R.id.score20_tv)
    private TextView score20TV;
    @ViewInject(R.id.score50_tv)
    private TextView score50TV;
    @ViewInject(R.id.score100_tv)
    private TextView score100TV;
    @ViewInject(R.id.score200_tv)
    private TextView score200TV;
    /**
     * Starts empty and is filled in onCreate once the injected views exist; setScore indexes it 0
     * to 4 in the order 10, 20, 50, 100, 200.
     */
    private TextView[] scoreTVs = new TextView[]{};
    @ViewInject(R.id.question_subject_grid)
    private MenuGridView subjectGridView;
    @ViewInject(R.id.question_grade_grid)
    private MenuGridView gradeGridView;

    /**
     * Each score button checks the balance against its own hard-coded threshold and then selects
     * its position in scoreTVs, so the threshold and index must stay paired with the order in
     * which scoreTVs is built.
     */
    @Event(R.id.score10_tv)
    private void score10_tv(View view) {
        if (userScore < 10) {
            showScoreLess();
        } else {
            setScore(0);
        }
    }

    @Event(R.id.score20_tv)
    private void score20_tv(View view) {
        if (userScore < 20) {
            showScoreLess();
        } else {
            setScore(1);
        }
    }

    @Event(R.id.score50_tv)
    private void score50_tv(View view) {
        if (userScore < 50) {
            showScoreLess();
        } else {
            setScore(2);
        }
    }

    @Event(R.id.score100_tv)
    private void score100_tv(View view) {
        if (userScore < 100) {
            showScoreLess();
        } else {
            setScore(3);
        }
    }

    @Event(R.id.score200_tv)
    private void score200_tv(View view) {
        if (userScore < 200) {
            showScoreLess();
        } else {
            setScore(4);
        }
    }

    private void showScoreLess() {
        showToast("积分不足，快去赚取积分吧！");
    }

    @ViewInject(R.id.question_pic_grid)
    private MenuGridView picGridView;
    /**
     * Invariant: the last element is always the empty-path placeholder for the add cell, so the
     * real picture count is size minus one and a size above 1 means at least one picture is
     * attached.
     */
    private List<LocalMedia> photos;
    private PicAdapter picAdapter;
    @ViewInject(R.id.progress)
    private ProgressBar progress;
    @ViewInject(R.id.edit_content)
    private EditText editContent;
    @ViewInject(R.id.edit_title)
    private EditText editTitle;
    /**
     * When false, a successful submit hands the question to the chat helper; when true, the
     * question is copied into a CustomQuestion and returned as the activity result.
     */
    private boolean allQuestion;

    @Event(R.id.top_left_iv)
    private void finish(View view) {
        finish();
    }

    @Event(R.id.publish_btn)
    private void publish(View view) {
        // Sends only when no request is in flight, the title is non-empty, and there is either
        // body text or at least one picture (size above 1 because of the placeholder).
        if (!submiting && editTitle.getText().toString().length() > 0 && (editContent.getText().toString().length() > 0 || photos.size() > 1))
            submitQuestion();
    }

    private String mIconPath;
    private int itemSize;
    /**
     * Set just before the POST and cleared by the callbacks, so repeated taps on publish cannot
     * start a second request.
     */
    private boolean submiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper.setOnTokenListener(this);
        allQuestion = getIntent().getBooleanExtra(ALL_QUESTION, false);
        // Grid cells are square and one fifth of the screen width; for example, a WIDTH of 1080
        // gives 216 px cells.
        itemSize = (int) (MainActivity.WIDTH * 0.2);
        // The request is asynchronous, so the adapters and userScore are only set later, inside
        // readJson.
        loadData();
        scoreTVs = new TextView[]{score10TV, score20TV, score50TV, score100TV, score200TV};
        // Highlights the first score button by default, which also sets score from its text.
        setScore(0);
        editContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button turns red when a title exists and either text is typed or at least
                // one picture is attached; an empty body with no picture grays it. With an empty
                // title the color is left as it is.
                if (editTitle.getText().toString().length() > 0) {
                    if (charSequence.length() == 0) {
                        if (photos.size() < 2)
                            publishBtn.setTextColor(getResources().getColor(R.color.grayf8_color));
                        else
                            publishBtn.setTextColor(Color.RED);
                    } else {
                        publishBtn.setTextColor(Color.RED);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        editTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Mirrors the content watcher: it only recolors while body text or a picture
                // exists, graying the button when the title is emptied.
                if (editContent.getText().toString().length() > 0 || photos.size() > 1) {
                    if (charSequence.length() == 0)
                        publishBtn.setTextColor(getResources().getColor(R.color.grayf8_color));
                    else
                        publishBtn.setTextColor(Color.RED);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // The placeholder added here is the add-picture cell; setData and the adapter both rely on
        // it staying last.
        photos = new ArrayList<>();
        photos.add(new LocalMedia(""));
        picAdapter = new PicAdapter();
        picGridView.setAdapter(picAdapter);
    }

    /**
     * Resets all five buttons to the gray style and then highlights the chosen one, so exactly one
     * appears selected. An index outside 0 to 4 throws.
     */
    private void setScore(int index) {
        for (int i = 0; i < scoreTVs.length; i++) {
            scoreTVs[i].setTextColor(getResources().getColor(R.color.gray333_text_color));
            scoreTVs[i].setBackgroundResource(R.drawable.small_corner_grayf8);
        }
        scoreTVs[index].setTextColor(Color.WHITE);
        scoreTVs[index].setBackgroundResource(R.drawable.small_corner_red);
        // The score comes from the visible label; a non-numeric label would throw
        // NumberFormatException here.
        score = Integer.valueOf(scoreTVs[index].getText().toString());
    }

    private void readJson(String json) {
        PublishQuestionConfig base = new Gson().fromJson(json, new TypeToken<PublishQuestionConfig>() {
        }.getType());
        // Code 0 fills the balance and the grids, code 10 triggers a token refresh that later
        // calls loadData again, codes 1 and 9 show the server message, and any other code is
        // ignored.
        switch (base.getErrorCode()) {
            case 0:
                PublishQuestionScore score = base.getmAllScore();
                // A missing score object counts as a zero balance and warns the user immediately,
                // so every score button will then refuse.
                if (score != null)
                    userScore = score.getALLSCORRE();
                else {
                    userScore = 0;
                    showScoreLess();
                }
                List<PublishQuestionGrade> grades = base.getGrades();
                List<PublishQuestionSubject> subjects = base.getSubjects();
                // pad both lists with empty items up to a multiple of 4
                int lastRowCount = grades.size() % 4;
                // Example: 6 grades give 6 % 4 = 2, so two blanks are added (count 2 to 3 to 4)
                // and the grid shows 8 cells; a size already divisible by 4 skips the loop because
                // lastRowCount is 0.
                while ((4 - lastRowCount) > 0 && lastRowCount != 0) {
                    grades.add(new PublishQuestionGrade());
                    lastRowCount++;
                }
                lastRowCount = subjects.size() % 4;
                while ((4 - lastRowCount) > 0 && lastRowCount != 0) {
                    subjects.add(new PublishQuestionSubject());
                    lastRowCount++;
                }
                // Blank padding items have empty names, which the adapters' click handlers ignore,
                // so they render as inert cells.
                GradeAdapter gradeAdapter = new GradeAdapter(grades);
                SubjectAdapter subjectAdapter = new SubjectAdapter(subjects);
                subjectGridView.setAdapter(subjectAdapter);
                gradeGridView.setAdapter(gradeAdapter);
                break;
            case 10:
                mHelper.loginToken(LOAD_PUBLISH_QUESTION_CONFIG, this);
                break;
            case 1:
            case 9:
                showToast(base.getErrorInfo());
                break;

        }
    }

    private void loadData() {
        // The signature is the MD5 of the channel id and the current millisecond time joined by a
        // pipe, and both are also sent as parameters.
        String cTime = System.currentTimeMillis() + "";
        String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime);
        RequestParams params = new RequestParams("http://app-server.example/applicationuser/v2/loadQuestionConfig.do");
        params.addBodyParameter("channelid",
                getResources().getString(R.string.suny_channel));
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        // The cache file name is the MD5 of the request description, stored in the json cache
        // directory, so each distinct request has its own cached reply.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The body arrives encrypted; it is decrypted, written to the cache and only
                    // then parsed. Any failure in these steps is printed and otherwise swallowed,
                    // leaving the grids empty.
                    String json = BookUtils.decryptThreeDESECB(s);
                    Log.d(TAG, "onSuccess: +" + json);
                    MyFileUtils.saveFile(dir, path, json);
                    readJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On a network error it looks for a previously cached reply and shows the generic
                // error toast only when none exists.
                String json = MyFileUtils.file2String(dir + File.separator + path);
                if (TextUtils.isEmpty(json))
                    showToast(getResources().getString(R.string.error_message));
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void submitQuestion() {
        // Re-checks the balance at send time because the default selection is made before the
        // config, and therefore userScore, has loaded.
        if (score > userScore)
            showScoreLess();
        else {
            String cTime = System.currentTimeMillis() + "";
            // The signature covers the channel, time, score, grade and subject joined by pipes in
            // this order; changing the order or the values sent below would make the signature no
            // longer match the parameters.
            String sign = MD5.md5(getResources().getString(R.string.suny_channel) + "|" + cTime + "|" + score + "|" + gradeId + "|" + subjectId);
            RequestParams params = new RequestParams("http://app-server.example/applicationuser/v2/submitQuestion.do");
            params.addBodyParameter("channelid",
                    getResources().getString(R.string.suny_channel));
            params.addBodyParameter("title", editTitle.getText().toString());
            params.addBodyParameter("content", editContent.getText().toString());
            // With pictures attached the request becomes multipart, and each picture is sent under
            // the same images key; the loop stops before the last element so the placeholder is
            // never uploaded.
            if (photos.size() > 1) {
                params.setMultipart(true);
                for (int i = 0; i < photos.size() - 1; i++)
                    params.addBodyParameter("images", new File(photos.get(i).getPath()), null);
            }
            progress.setVisibility(View.VISIBLE);
            params.addBodyParameter("score", score + "");
            params.addBodyParameter("grade", gradeId + "");
            params.addBodyParameter("subject", subjectId + "");
            params.addBodyParameter("cTime", cTime);
            params.addBodyParameter("sign", sign);
            params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
            params.addHeader("Content-Type", "application/json;charset=UTF-8");
            Log.d(TAG, "loadData: url=" + params.toString());
            // The in-flight flag and the disabled button block another submit until a callback
            // restores them.
            submiting = true;
            publishBtn.setEnabled(false);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    try {
                        // UI state is restored before parsing, so a parse failure still leaves the
                        // button usable.
                        publishBtn.setEnabled(true);
                        progress.setVisibility(View.GONE);
                        String json = BookUtils.decryptThreeDESECB(s);
                        Log.d(TAG, "onSuccess: +" + json);
                        SubmitQuestionBase base = new Gson().fromJson(json, new TypeToken<SubmitQuestionBase>() {
                        }.getType());
                        // Code 0 delivers the question and closes the screen, codes 1, 2, 3 and 9
                        // show the server message, and code 10 refreshes the token and resubmits
                        // through action.
                        switch (base.getErrorCode()) {
                            case 0:
                                // The question object from the server is passed on directly in
                                // this branch; the else branch copies its fields one by one into a
                                // CustomQuestion for the caller.
                                if (!allQuestion)
                                    ChattingOperationCustomSample.sendQuestion(base.getQuestion());
                                else {
                                    SubmitQuesiton quesiton = base.getQuestion();
                                    CustomQuestion customQuestion = new CustomQuestion();
                                    customQuestion.setUSER_PHOTO(quesiton.getUSER_PHOTO());
                                    customQuestion.setCAN_ANSWER(true);
                                    customQuestion.setCREATE_TIME(quesiton.getCREATE_TIME());
                                    customQuestion.setGRADE_ID(quesiton.getGRADE_ID());
                                    customQuestion.setGRADE_NAME(quesiton.getGRADE_NAME());
                                    customQuestion.setID(quesiton.getID());
                                    customQuestion.setIMAGES_LARGE(quesiton.getIMAGES_LARGE());
                                    customQuestion.setIMAGES_SMALL(quesiton.getIMAGES_LARGE());
                                    customQuestion.setIS_MYSELF(quesiton.getIS_MYSELF());
                                    customQuestion.setQ_CONTENT(quesiton.getQ_CONTENT());
                                    customQuestion.setQ_SCORE(quesiton.getQ_SCORE());
                                    customQuestion.setQ_STATUS(quesiton.getQ_STATUS());
                                    customQuestion.setQ_TITLE(quesiton.getQ_TITLE());
                                    customQuestion.setREPLY_COUNT(quesiton.getREPLY_COUNT());
                                    customQuestion.setSUBJECT_ID(quesiton.getSUBJECT_ID());
                                    customQuestion.setSUBJECT_NAME(quesiton.getSUBJECT_NAME());
                                    customQuestion.setUSER_ID(quesiton.getUSER_ID());
                                    customQuestion.setUSER_NAME(quesiton.getUSER_NAME());
                                    customQuestion.setUSER_ID(quesiton.getUSER_ID());
                                    Intent intent = new Intent();
                                    intent.putExtra(SUBMIT_QUESTION, customQuestion);
                                    // The caller receives result code PUBLISH_QUESTION with the
                                    // question under SUBMIT_QUESTION.
                                    setResult(PUBLISH_QUESTION, intent);
                                    submiting = false;
                                    finish();
                                }
                                finish();
                                break;
                            case 1:
                            case 2:
                            case 3:
                            case 9:
                                showToast(base.getErrorInfo());
                                break;
                            case 10:
                                mHelper.loginToken(PUBLISH_QUESTION, PublishQuestionActivity.this);
                                break;

                        }
                    } catch (Exception e) {
                        // Covers decryption or parsing failures and a null question, showing a
                        // send-failed toast instead of crashing.
                        e.printStackTrace();
                        showToast("发送失败！");
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    publishBtn.setEnabled(true);
                    submiting = false;
                    progress.setVisibility(View.GONE);
                    showToast(getResources().getString(R.string.error_message));
                }

                @Override
                public void onCancelled(CancelledException e) {
                    publishBtn.setEnabled(true);
                    submiting = false;
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onFinished() {
                    publishBtn.setEnabled(true);
                    submiting = false;
                    progress.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onSuccess(int type) {
        action(type);
    }

    @Override
    public void onTokenTimeOut(int type) {

    }

    @Override
    public void onError() {

    }

    /**
     * Maps a request-type code back to the request that needs to run again; unknown codes do
     * nothing.
     */
    private void action(int type) {
        switch (type) {
            case LOAD_PUBLISH_QUESTION_CONFIG:
                loadData();
                break;
            case PUBLISH_QUESTION:
                submitQuestion();
                break;
        }
    }

    /**
     * Offers camera or gallery in a dialog; both options dismiss it first and start their activity
     * with request code 3, the same code the picture grid uses for selection.
     */
    private void imageDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.multi_video, null);
        final AlertDialog editDialog = new AlertDialog.Builder(this).setView(v).create();
        Button startCamera = (Button) v.findViewById(R.id.btn_start_video);
        startCamera.setText(getResources().getString(R.string.start_camera));
        Button localPic = (Button) v.findViewById(R.id.btn_local_video);
        localPic.setText(getResources().getString(R.string.local_pic));
        startCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
                startActivityForResult(intent, 3);
            }
        });
        localPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 3);
            }
        });
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editDialog.dismiss();
            }
        });
        editDialog.show();
        editDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: data=" + data);
        // All branches read from the returned intent, so a null result, such as a cancelled
        // picker, is ignored entirely.
        if (data != null) {
            if (requestCode == 30) {
                Uri uri = data.getData();
                mIconPath = BitMapUtils.getRealFilePath(this, uri);
                if (mIconPath != null) {
                    if (photos.size() > 1) {
                        int index = photos.size() - 2;
                    }
                    picAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 3) {
                // Results for code 3 carry the chosen pictures under outputList; they are appended
                // after the existing ones.
                ArrayList<LocalMedia> images = (ArrayList<LocalMedia>) data.getSerializableExtra("outputList");
                setData(images, false);
            } else if (resultCode == UCrop.REQUEST_CROP) {
                Uri uri = UCrop.getOutput(data);
                mIconPath = BitMapUtils.getRealFilePath(this, uri);
                if (mIconPath != null && photos.size() > 1) {
                    int index = photos.size() - 2;
                }
            } else if (requestCode == DELETE_PIC) {
                // Removes every picture whose path matches one of the returned paths.
                ArrayList<CharSequence> list = data.getCharSequenceArrayListExtra("pic_paths");
                Map<String, LocalMedia> requestPhotos = new HashMap<>();
                for (CharSequence charSequence : list) {
                    // Starts at size minus 2 to skip the placeholder and walks backwards, so
                    // removing an element never shifts an index still to be checked.
                    for (int i = photos.size() - 2; i >= 0; i--)
                        if (photos.get(i).getPath().equals(charSequence.toString()))
                            photos.remove(i);
                }
                picAdapter.notifyDataSetChanged();
            } else if (requestCode == ImagePreviewActivity.REQUEST_PREVIEW) {
                // The preview returns the full surviving list, which replaces the current pictures
                // rather than being appended.
                boolean isDone = data.getBooleanExtra("isDone", false);
                List<LocalMedia> images = (List<LocalMedia>) data.getSerializableExtra("outputList");
                setData(images, true);
            }
        }

    }

    /**
     * Append mode drops the placeholder, adds the new pictures and puts the placeholder back;
     * preview mode clears everything first. Example: [a, add] plus b and c gives [a, b, c, add].
     */
    private void setData(List<LocalMedia> images, boolean preview) {
        if (preview) {
            photos.clear();
        } else {
            photos.remove(photos.size() - 1);
        }
        photos.addAll(images);
        photos.add(new LocalMedia(""));
        picAdapter.notifyDataSetChanged();
    }

    /**
     * Caches the image view of a recycled picture-grid cell.
     */
    class PicViewHolder {
        private ImageView img;
    }

    /**
     * Backs the picture grid straight from photos, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    class PicAdapter extends BaseAdapter {
        public PicAdapter() {
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int i) {
            return photos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final PicViewHolder holder;
            if (view == null) {
                holder = new PicViewHolder();
                view = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.img = (ImageView) view.findViewById(R.id.pic_imageview);
                view.setTag(holder);
            } else {
                holder = (PicViewHolder) view.getTag();
            }

            // Forces each cell to the square itemSize regardless of the layout's own size.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = itemSize;
            params.height = itemSize;
            holder.img.setLayoutParams(params);
            // Every position except the last shows a thumbnail decoded at cell size; the last
            // shows the add-picture background over a transparent drawable.
            if (i < photos.size() - 1) {
                Bitmap bitmap = BitMapUtils.getImageThumbnail(photos.get(i).getPath(), itemSize, itemSize);
                Log.d(TAG, "getView: path=" + photos.get(i));
                holder.img.setImageBitmap(bitmap);
            } else {
                holder.img.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                holder.img.setBackgroundResource(R.drawable.add_pic_selector);
            }
            // The listener is rebuilt on every bind because a recycled view may now stand for a
            // different position.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (i < photos.size() - 1) {
                        List<LocalMedia> list = new ArrayList<>();
                        list.addAll(photos);
                        // The preview receives a copy without the placeholder, so it only sees
                        // real pictures.
                        list.remove(photos.size() - 1);
                        ImagePreviewActivity.startPreview(PublishQuestionActivity.this, list, list, 3, i);
                    } else {
                        // A size of 4 means three pictures plus the placeholder, which is the
                        // upload limit named in the toast.
                        if (photos.size() >= 4)
                            showToast("最多可上传3张图片");
                        else {
                            Intent intent = new Intent(PublishQuestionActivity.this, ImageSelectorActivity.class);
                            // Tells the selector how many pictures are already chosen, excluding
                            // the placeholder.
                            intent.putExtra("extra_already_num", photos.size() - 1);
                            startActivityForResult(intent, 3);
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Shared by the grade and subject adapters, which inflate the same cell layout.
     */
    class ViewHolder {
        private TextView tv;
    }

    /**
     * Lists the grades, including blank padding items, and keeps selectGradeIndex and gradeId in
     * step with the user's click.
     */
    class GradeAdapter extends BaseAdapter {
        List<PublishQuestionGrade> list;

        public GradeAdapter(List<PublishQuestionGrade> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.grid_item_publish_config, null);
                holder.tv = (TextView) view.findViewById(R.id.menu_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final PublishQuestionGrade grade = list.get(i);
            final TextView tv = holder.tv;
            tv.setText(grade.getGRADE_NAME());
            // The selected position shows in red; until a cell is clicked, index 0 is highlighted
            // and gradeId keeps its starting value.
            if (i == selectGradeIndex)
                tv.setTextColor(Color.RED);
            else
                tv.setTextColor(getResources().getColor(R.color.gray333_text_color));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Blank padding cells have no name, so clicks on them change nothing.
                    if (!TextUtils.isEmpty(grade.getGRADE_NAME())) {
                        selectGradeIndex = i;
                        notifyDataSetChanged();
                        tv.setTextColor(Color.RED);
                        gradeName = grade.getGRADE_NAME();
                        gradeId = grade.getID();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Same pattern as GradeAdapter, but for subjects, driving selectSubjectIndex, subjectName and
     * subjectId.
     */
    class SubjectAdapter extends BaseAdapter {
        List<PublishQuestionSubject> list;

        public SubjectAdapter(List<PublishQuestionSubject> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.grid_item_publish_config, null);
                holder.tv = (TextView) view.findViewById(R.id.menu_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final PublishQuestionSubject subject = list.get(i);
            final TextView tv = holder.tv;
            tv.setText(subject.getSUBJECT_NAME());
            if (i == selectSubjectIndex)
                tv.setTextColor(Color.RED);
            else
                tv.setTextColor(getResources().getColor(R.color.gray333_text_color));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores padding cells; a real click records the index, redraws the grid to
                    // move the red highlight, and stores the name and id used by submitQuestion.
                    if (!TextUtils.isEmpty(subject.getSUBJECT_NAME())) {
                        selectSubjectIndex = i;
                        notifyDataSetChanged();
                        subjectName = subject.getSUBJECT_NAME();
                        subjectId = subject.getID();
                    }
                }
            });
            return view;
        }
    }
}
