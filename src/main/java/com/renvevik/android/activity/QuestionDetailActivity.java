/*
 * Shows one question with its answers, lets the asker adopt an answer, and lets other users reply
 * or share the question as a chat card. onCreate reads the question id from the intent and calls
 * loadQuestion. loadQuestion decrypts the response, caches it on disk and hands it to
 * readQuestionJson; on a network error it parses the cached copy instead. readQuestionJson fills
 * the header views, sets imageBase, photoBase, qid and questionStatus, then builds AnswerAdapter,
 * whose rows read those fields. When a response carries error code 10, mHelper.loginToken is
 * called with LOAD_QUESTION_DETAIL or CONFIRMIDEALANSWER, and onSuccess(int) dispatches on that
 * same constant to repeat the request.
 */
package com.renvevik.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.AppContext;
import com.renvevik.android.R;
import com.renvevik.android.entry.ErrorCode;
import com.renvevik.android.entry.LocalMedia;
import com.renvevik.android.http.TokenHelper;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.utils.SPUtils;
import com.renvevik.android.utils.TimeUtils;
import com.renvevik.android.utils.UserUtils;
import com.renvevik.android.widget.CircleView;
import com.renvevik.android.widget.MenuGridView;
import com.renvevik.android.widget.MenuListView;
import com.taobao.openimui.entity.CustomAnswer;
import com.taobao.openimui.entity.CustomQuestion;
import com.taobao.openimui.entity.QuestionBase;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.SendChoiceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 问题详情
 */
@ContentView(R.layout.question_detail)
public class QuestionDetailActivity extends BaseActivity implements TokenHelper.OnTokenListener {
    private final static String TAG = "QuestionDetailActivity";
    /**
     * Intent extra key holding the question id; a missing extra gives id 0.
     */
    public static final String QUESTIONID = "questionId";
    /**
     * LOAD_QUESTION_DETAIL and CONFIRMIDEALANSWER are passed to mHelper.loginToken and matched
     * again in onSuccess(int) to decide which request to repeat.
     */
    public static final int LOAD_QUESTION_DETAIL = 0;
    public static final int CONFIRMIDEALANSWER = 1;
    /**
     * Request code used by both the bottom reply button and the per-answer reply icon, so
     * onActivityResult handles both replies the same way.
     */
    public static final int PUBLIC_ANSWER = 2;
    public static final int PUBLISH_ANSWER = 5;
    @ViewInject(R.id.top_quesiton_title)
    private TextView topTitle;
    @ViewInject(R.id.question_title)
    private TextView questionTitle;
    @ViewInject(R.id.user_name)
    private TextView userName;
    @ViewInject(R.id.content_text)
    private TextView contentText;
    @ViewInject(R.id.offer_score)
    private TextView offerScore;
    @ViewInject(R.id.subject)
    private TextView subjectText;
    @ViewInject(R.id.grade)
    private TextView gradeText;
    @ViewInject(R.id.replay_answer)
    private TextView replayAnswer;
    @ViewInject(R.id.answer_list)
    private MenuListView answerList;
    @ViewInject(R.id.question_pic_grid)
    private MenuGridView picGrid;
    @ViewInject(R.id.bottom_view)
    private View bottonReply;
    @ViewInject(R.id.resend)
    private TextView resend;
    @ViewInject(R.id.img_icon)
    private CircleView imgIcon;
    @ViewInject(R.id.question_view)
    private View questionView;
    @ViewInject(R.id.scrollview_question)
    private ScrollView scrollview;
    private AnswerAdapter answerAdapter;
    private ImageOptions imageOptions;
    private ImageOptions iconOptions;
    /**
     * Question id as returned by the server, used to sign and send adoption requests; the field id
     * holds the intent value and is what reloads use.
     */
    private int qid;
    /**
     * URL prefixes from the response: imageBase goes before picture paths in getImages, and
     * photoBase goes before avatar paths that do not already start with "http".
     */
    private String imageBase;
    private String photoBase;
    /**
     * AnswerAdapter keeps this same list instance, so adding to it and calling
     * notifyDataSetChanged updates the visible list.
     */
    private List<CustomAnswer> answers;
    private Map<String, String> tags;
    /**
     * Adopt labels collected by AnswerAdapter.getView, so a successful adoption can hide all of
     * them at once.
     */
    private List<TextView> textViews;
    /**
     * aid and adoptView remember the last adoption attempt, so onSuccess(CONFIRMIDEALANSWER) can
     * resend it with the same answer and label.
     */
    private int aid;
    private TextView adoptView;
    /**
     * True when the logged-in user wrote the question; only then do open answer rows offer the
     * adopt button.
     */
    private boolean isMyQuetion;
    /**
     * Set once the detail loads; resend returns early while it is still null.
     */
    private CustomQuestion customQuestion;

    private int id;
    /**
     * Height of questionView, read in AnswerAdapter.getView on each bind until a nonzero value is
     * obtained.
     */
    private int questionHeight;
    /**
     * Logged-in user id parsed from preferences; it stays 0 when nothing is saved.
     */
    private int userId;
    /**
     * Stays 0 while replies and adoption are offered; confirmIdeal sets it to 2 after a successful
     * adoption, and any nonzero value hides the reply bar and the per-answer reply icons.
     */
    private int questionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity so that token results come back through onSuccess,
        // onTokenTimeOut and onError.
        mHelper.setOnTokenListener(this);
        answers = new ArrayList<>();
        tags = new HashMap<>();
        textViews = new ArrayList<>();
        // The stored value goes through String.valueOf, so an absent entry yields the empty
        // default and userId is left at 0.
        String savedUserId = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ID, ""));
        if (!TextUtils.isEmpty(savedUserId)) {
            userId = Integer.valueOf(savedUserId);
        }
        answerList.setFocusable(false);
        // Picture options crop to fill the fixed cell sizes that PicAdapter assigns.
        ImageOptions.Builder builder = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        imageOptions = builder.build();
        // Avatar options fall back to the default head drawable when loading fails.
        ImageOptions.Builder iconBuilder = new ImageOptions.Builder().setPlaceholderScaleType(ImageView.ScaleType.MATRIX) //预览方式
                .setFailureDrawableId(R.drawable.aliwx_head_default)
                .setImageScaleType(ImageView.ScaleType.FIT_XY);

        iconOptions = iconBuilder.build();
        // Kept in id for reloads after a token login and for the reply screens.
        id = getIntent().getIntExtra(QUESTIONID, 0);
        loadQuestion(id);
    }

    @Event(R.id.back)
    private void back(View v) {
        finish();
    }

    @Event(R.id.resend)
    private void resend(View v) {
        // There is nothing to share until readQuestionJson has stored the question.
        if(customQuestion==null) return;
        String userId = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ID, ""));
        String userPwd = String.valueOf(SPUtils.get(x.app(), AppContext.USER_PWD, ""));
        // Without an IM session or saved credentials, the user is sent to log in first; the share
        // itself is not resumed from onActivityResult.
        if (LoginSampleHelper.getInstance() == null || LoginSampleHelper.getInstance().getIMKit() == null
                || TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPwd)) {
                    Intent loginIntent=new Intent(QuestionDetailActivity.this,LoginActivity.class);
                    startActivityForResult(loginIntent,888);
        } else {

            YWCustomMessageBody messageBody = new YWCustomMessageBody();
            // A JSONException is swallowed, so the card is built from whichever keys were put
            // before it.
            JSONObject json=new JSONObject();
            try {
                json.put("customizeMessageType","card_question");
                json.put("questId",customQuestion.getID());
                json.put("questScore",customQuestion.getQ_SCORE());
                json.put("questTitle",customQuestion.getQ_TITLE());
                json.put("questContent",customQuestion.getQ_CONTENT());
                json.put("questUrl",customQuestion.getIMAGES_LARGE());
                json.put("questGrade",customQuestion.getGRADE_NAME());
                json.put("questSubject",customQuestion.getSUBJECT_NAME());
            } catch (JSONException e) {
            }
            messageBody.setContent(json.toString());
            // Short text summary attached to the custom message alongside the JSON content.
            messageBody.setSummary("[问答]");
            YWMessage message = YWMessageChannel.createCustomMessage(messageBody);
            // The built message is passed to SendChoiceActivity under the "send_message" extra.
            Intent intent = new Intent(this, SendChoiceActivity.class);
            intent.putExtra("send_message", message);
            startActivity(intent);
        }
    }

    @Event(R.id.publish_answer)
    private void toReply(View view) {
        Intent intent = new Intent(this, PublishAnswerActivity.class);
        // onActivityResult reads the new answer from the "submit_answer" extra of the result.
        intent.putExtra("question_id", id);
        startActivityForResult(intent, PUBLIC_ANSWER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored for every request code.
        if(data==null) return;
        if (requestCode == PUBLIC_ANSWER) {
            // Any result carrying data under PUBLIC_ANSWER is inserted at index 0, so the newest
            // answer is listed first. answerAdapter exists only after readQuestionJson has run.
            CustomAnswer answer = (CustomAnswer) data.getSerializableExtra("submit_answer");
            answers.add(0, answer);
            answerAdapter.notifyDataSetChanged();
        }else if(requestCode==LoginActivity.LOGIN_ACTION){
            if(resultCode==LoginActivity.LOGIN_FAIL){
                return;
            }
            // After a login, the saved user id is read again so that ownership checks in later row
            // binds use the new account.
            String savedUserId = String.valueOf(SPUtils.get(x.app(), AppContext.USER_ID, ""));
            if (!TextUtils.isEmpty(savedUserId)) {
                userId = Integer.valueOf(savedUserId);
            }
        }
    }

    private void loadQuestion(int questionId) {
        String url = "http://www.qa-service.example/applicationuser/v2/loadQuestionDetail.do";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("qid", "" + questionId);
        // The cache file name is the MD5 of the request description, so each question id gets its
        // own file under the "json" cache directory.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();
        Log.d(TAG, "loadData: url=" + params.toString());
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Responses are 3DES-ECB encrypted. The decrypted text is saved before
                    // parsing, so a later read of the cache sees the same text readQuestionJson
                    // received.
                    result = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + result);
                    MyFileUtils.saveFile(dir, path, result);
                    readQuestionJson(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Offline fallback: the last cached response for this request is parsed; with no
                // cache file, nothing is shown.
                String result = MyFileUtils.file2String(dir + File.separator + path);
                if (!TextUtils.isEmpty(result)) {
                    readQuestionJson(result);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 确定采纳
     */
    private void confirmIdeal(final int aid, final TextView tv) {
        // Stored so that a token login triggered below can resend the same adoption from
        // onSuccess.
        this.aid = aid;
        this.adoptView=tv;
        String url = "http://www.qa-service.example/applicationuser/v2/confirmIdealAnswer.do";
        String cTime = System.currentTimeMillis() + "";
        // The signature covers qid, aid and the millisecond timestamp joined by "|". For qid 12,
        // aid 34 and time t, it is the MD5 of "12|34|t", so the three parameters must be sent
        // exactly as signed.
        String sign = MD5.md5(qid + "|" + aid + "|" + cTime);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("qid", "" + qid);
        params.addBodyParameter("aid", "" + aid);
        params.addBodyParameter("cTime", cTime);
        params.addBodyParameter("sign", sign);
        // The cached session id is sent as a cookie with the request.
        params.addHeader("Cookie", "JSESSIONID=" + AppContext.CACHE_COOKIES);
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    result = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + result);
                    ErrorCode info = new Gson().fromJson(result, new TypeToken<ErrorCode>() {
                    }.getType());
                    switch (info.getErrorCode()) {
                        case 0:
                            // Marks the question adopted locally. Later row binds see a nonzero
                            // status and stop offering adoption or replies, and the chosen
                            // answer's A_STATUS of 1 makes its row show "已采纳" (adopted).
                            questionStatus = 2;
                            for (CustomAnswer answer : answers)
                                if (answer.getID() == aid)
                                    answer.setA_STATUS(1);
                            // Every adopt label bound so far is hidden, then only the tapped one
                            // is shown again, restyled as the red adopted label.
                            for (TextView view : textViews) {
                                view.setVisibility(View.GONE);
                            }
                            tv.setVisibility(View.VISIBLE);
                            tv.setBackgroundColor(Color.TRANSPARENT);
                            tv.setTextColor(Color.RED);
                            tv.setText("已采纳");
                            break;
                        // Code 10 triggers a token login; onSuccess then calls confirmIdeal again
                        // with the stored aid and adoptView.
                        case 10:
                            mHelper.loginToken(CONFIRMIDEALANSWER, QuestionDetailActivity.this);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Splits a "|"-separated path list and skips empty segments. For example, "a.jpg||b.jpg" with
     * isLocal false gives imageBase+"a.jpg" and imageBase+"b.jpg". images must be non-null, and
     * imageBase must already be set from the response.
     */
    private List<LocalMedia> getImages(String images, boolean isLocal) {
        String[] imgs = images.split("\\|");
        List<LocalMedia> list = new ArrayList<>();
        for (String path : imgs) {
            if (!path.equals("")) {
                if (!isLocal) {
                    path = imageBase + path;
                }
                LocalMedia localMedia = new LocalMedia(path);
                list.add(localMedia);
            }
        }
        return list;
    }

    private void readQuestionJson(String result) {
        // Only error codes 0 and 10 are handled; any other code leaves the screen unchanged.
        QuestionBase questionBase = new Gson().fromJson(result, new TypeToken<QuestionBase>() {
        }.getType());
        switch (questionBase.getErrorCode()) {
            case 0:
                customQuestion = questionBase.getQuestion();
                resend.setVisibility(View.VISIBLE);
                final CustomQuestion question = questionBase.getQuestion();
                String title = question.getQ_TITLE();
                // qid comes from the server's copy of the question and is what confirmIdeal signs.
                qid=question.getID();
                topTitle.setText(title);
                questionTitle.setText(title);
                photoBase = questionBase.getPhotoBase();
                imageBase = questionBase.getImageBase();
                // Avatar paths are relative to photoBase unless they already start with "http", in
                // which case they are used as is.
                String questionUserIcon = photoBase + question.getUSER_PHOTO();
                if(question.getUSER_PHOTO()!=null&&question.getUSER_PHOTO().startsWith("http")){
                    questionUserIcon =question.getUSER_PHOTO();
                }
                x.image().bind(imgIcon, questionUserIcon,
                        iconOptions, null);
                userName.setText(question.getUSER_NAME());
                userName.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserUtils.startUserProfile(question.getUSER_ID()+"",QuestionDetailActivity.this);
                    }
                });
                imgIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserUtils.startUserProfile(question.getUSER_ID()+"",QuestionDetailActivity.this);
                    }
                });
                contentText.setText(question.getQ_CONTENT());
                offerScore.setText(question.getQ_SCORE() + "积分");
                subjectText.setText(question.getSUBJECT_NAME());
                gradeText.setText(question.getGRADE_NAME());
                //图片列表
                String imgs = question.getIMAGES_LARGE();
                List<LocalMedia> list = getImages(imgs, false);
                PicAdapter adapter = new PicAdapter(list, true);
                // One column per picture keeps the pictures in a single row; PicAdapter sizes the
                // cells for one, two or three pictures.
                picGrid.setNumColumns(list.size());
                picGrid.setAdapter(adapter);
                // AnswerAdapter.getView reads questionStatus for each row to choose between the
                // open layout (adopt and reply controls) and the closed layout.
                questionStatus = question.getQ_STATUS();
                List<CustomAnswer> data = questionBase.getAnswers();
                // Appended to the shared list that the new adapter wraps; a null answer array
                // leaves the list unchanged.
                if (data != null)
                    answers.addAll(data);
                // With no answers, the replayAnswer label is hidden.
                if (answers.size() == 0) {
                    replayAnswer.setVisibility(View.GONE);
                }
                answerAdapter = new AnswerAdapter(answers);
                answerList.setAdapter(answerAdapter);
                bottonReply.setVisibility(View.VISIBLE);
                // The asker gets no reply bar on their own question, and nobody gets it once
                // questionStatus is nonzero.
                if (userId == question.getUSER_ID()) {
                    isMyQuetion = true;
                    bottonReply.setVisibility(View.GONE);
                }
                if (questionStatus != 0) {
                    bottonReply.setVisibility(View.GONE);
                }
                break;
            case 10:
                mHelper.loginToken(LOAD_QUESTION_DETAIL, this);
                break;
        }
    }

    @Override
    public void onSuccess(int type) {
        Log.d(TAG, "onSuccess: type=" + type);
        switch (type) {
            case LOAD_QUESTION_DETAIL:
                loadQuestion(id);
                break;
            case CONFIRMIDEALANSWER:
                confirmIdeal(aid, adoptView);
                break;
        }
    }

    @Override
    public void onTokenTimeOut(int type) {

    }

    @Override
    public void onError() {

    }

    /**
     * Asks "您要采纳这个答案吗？" (adopt this answer?) before calling confirmIdeal. Cancel, or dismissing
     * the dialog, sends nothing.
     */
    private void showAdopt(final int aid, final TextView tv) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("您要采纳这个答案吗？");
        builder.setPositiveButton("采纳", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                confirmIdeal(aid, tv);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Binds each CustomAnswer to an adopt_item row and reuses rows through ViewHolder. It reads
     * the activity's questionStatus, isMyQuetion, userId and photoBase, so each row reflects those
     * values at the moment it is bound.
     */
    class AnswerAdapter extends BaseAdapter {
        private List<CustomAnswer> answers;
        private boolean start;

        public AnswerAdapter(List<CustomAnswer> answers) {
            this.answers = answers;
        }

        @Override
        public int getCount() {
            return answers.size();
        }

        public void startUpload(boolean b) {
            start = b;
        }

        @Override
        public Object getItem(int position) {
            return answers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.adopt_item, null);
                holder.reply = (ImageView) convertView.findViewById(R.id.reply_icon);
                holder.icon = (CircleView) convertView.findViewById(R.id.img_icon);
                holder.name = (TextView) convertView.findViewById(R.id.user_name);
                holder.adopt = (TextView) convertView.findViewById(R.id.adopt);
                holder.content = (TextView) convertView.findViewById(R.id.content_text);
                holder.time = (TextView) convertView.findViewById(R.id.reply_date);
                holder.imgs = (MenuGridView) convertView.findViewById(R.id.answer_pic_grid);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CustomAnswer answer = answers.get(position);
            // The height is read again on each bind until questionView reports a nonzero value.
            if (questionHeight == 0) {
                questionHeight = questionView.getHeight();
            }
            holder.icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtils.startUserProfile(answer.getUSER_ID()+"",QuestionDetailActivity.this);
                }
            });
            holder.name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserUtils.startUserProfile(answer.getUSER_ID()+"",QuestionDetailActivity.this);
                }
            });
            // Replying to an answer also passes that answer's author id as "at_user_id". The
            // result returns through onActivityResult under PUBLIC_ANSWER, like a direct reply.
            holder.reply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QuestionDetailActivity.this, PublishAnswerActivity.class);
                    intent.putExtra("question_id", id);
                    intent.putExtra("at_user_id", answer.getUSER_ID());
                    startActivityForResult(intent, PUBLIC_ANSWER);
                }
            });
            holder.reply.setVisibility(View.VISIBLE);
            holder.name.setText(answer.getUSER_NAME());
            // LinkMovementMethod is required for the ClickableSpan on the "@name" prefix to
            // receive taps.
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
            String content;
            String atName = answer.getAT_USER_NAME();
            // When the answer addresses a user, the text becomes "@" + name + content, and only
            // the "@name" part is coloured and clickable.
            if (TextUtils.isEmpty(atName)) {
                content = answer.getA_CONTENT();
                holder.content.setText(content);
            } else {
                content = answer.getA_CONTENT();
                content = "@" + answer.getAT_USER_NAME() + content;
                holder.content.setText(getClickableSpan(content, atName, answer.getAT_USER_ID()));
            }

            holder.time.setText(TimeUtils.getFormatDate(answer.getCREATE_TIME()));
            final TextView textView = holder.adopt;
            // Text is reset on every bind because convertView may be a recycled row from another
            // answer.
            if (answer.getA_STATUS() == 1) {
                textView.setTextColor(Color.RED);
                textView.setText("已采纳");
            } else {
                textView.setText("");
            }
            // Open question: only the asker gets the "采纳" (adopt) button, which opens the
            // confirmation dialog, and for other users the label keeps its current visibility.
            // Closed question: the label is shown without a button background, and the reply icon
            // is hidden.
            if (questionStatus == 0) {
                if (isMyQuetion) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setBackgroundResource(R.drawable.adopt_selector);
                    textView.setText("采纳");
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAdopt(answer.getID(), textView);
                        }
                    });
                }
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundColor(Color.TRANSPARENT);
                holder.reply.setVisibility(View.GONE);
            }
            String userIcon = photoBase+ answer.getUSER_PHOTO();
            if(answer.getUSER_PHOTO()!=null&&answer.getUSER_PHOTO().startsWith("http")){
                userIcon=answer.getUSER_PHOTO();
            }
            // A user's own answer shows neither the adopt label nor the reply icon, overriding the
            // branches above.
            if (userId == answer.getUSER_ID()) {
                textView.setVisibility(View.GONE);
                holder.reply.setVisibility(View.GONE);
            }
            x.image().bind(holder.icon, userIcon,
                    iconOptions, null);


            String imgs = answer.getIMAGES_LARGE();
            // Answer pictures use the same imageBase prefix and question-sized cells, because
            // isQuestion is passed as true.
            List<LocalMedia> list = getImages(imgs,false);
            PicAdapter adapter = new PicAdapter(list, true);
            holder.imgs.setNumColumns(list.size());
            holder.imgs.setAdapter(adapter);
            // Registered so that confirmIdeal can hide every adopt label after a successful
            // adoption.
            textViews.add(textView);
            return convertView;
        }


    }

    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private TextView adopt;
        private ImageView reply;
        private TextView content;
        private TextView name;
        private CircleView icon;
        private TextView time;
        private MenuGridView imgs;
        private ProgressBar progress;
    }

    class PicViewHolder {
        private ImageView img;
    }

    //给开头的@用户名设置颜色和点击事件
    private SpannableString getClickableSpan(String str, String atName, final int userId) {

        // Taps on the prefix open the profile of the addressed user, not the profile of the
        // answer's author.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserUtils.startUserProfile(userId+"",QuestionDetailActivity.this);
            }
        };

        SpannableString spanableInfo = new SpannableString(str);
        int start = 0;
        // The span covers the "@" plus the name: for atName "Li" it runs from index 0 to 3,
        // exactly "@Li". This relies on str starting with "@" + atName, as getView builds it.
        int end = atName.length() + 1;
        spanableInfo.setSpan(new ForegroundColorSpan(Color.RED), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new Clickable(l), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }


    /**
     * Forwards span taps to a plain View.OnClickListener; the single onClick(View) method
     * satisfies both ClickableSpan and OnClickListener.
     */
    class Clickable extends ClickableSpan implements OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "ClickableSpan: ");
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // 不使用默认的链接样式
        }
    }

    /**
     * Sizes picture cells from the picture count and the screen width stored in
     * MainActivity.WIDTH, then binds each picture and opens a preview on tap.
     */
    class PicAdapter extends BaseAdapter {
        private List<LocalMedia> photos;
        private int w;
        private int h;

        public PicAdapter(List<LocalMedia> photos, boolean isQuestion) {
            this.photos = photos;
            int size = photos.size();
            // With WIDTH 1080, one picture gets 1015 x 507, two get 494 x 494 and three get 319 x
            // 319. Any other count leaves w and h at 0.
            switch (size) {
                case 1:
                    w = (int) (MainActivity.WIDTH * 0.94);
                    h = w / 2;
                    break;
                case 2:
                    w = (int) (MainActivity.WIDTH * 0.458);
                    h = w;
                    break;
                case 3:
                    w = (int) (MainActivity.WIDTH * 0.296);
                    h = w;
                    break;
            }
            // Non-question cells shrink to 70% in both dimensions; every call in this file passes
            // true.
            if (!isQuestion) {
                w = (int) (w * 0.7);
                h = (int) (h * 0.7);
            }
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
            if (convertView == null) {
                holder = new PicViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.question_pic_grid_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.pic_imageview);
                convertView.setTag(holder);
            } else {
                holder = (PicViewHolder) convertView.getTag();
            }
            LocalMedia localMedia = photos.get(position);
            // New layout params are set on each bind, so a recycled cell always takes this
            // adapter's size.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = w;
            layoutParams.height = h;
            holder.img.setLayoutParams(layoutParams);
            x.image().bind(holder.img, localMedia.getPath(),
                    imageOptions, null);
            holder.img.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview receives the whole list and the tapped index. The casts hold
                    // because getImages builds an ArrayList.
                    Intent intent = new Intent(QuestionDetailActivity.this, ImagePreviewActivity.class);
                    intent.putExtra("previewList", (ArrayList<LocalMedia>) photos);
                    intent.putExtra("previewSelectList", (ArrayList<LocalMedia>) photos);
                    intent.putExtra("position", position);
                    intent.putExtra("only_preview", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
