/*
 * Runs a guessing quiz: the player types an idiom into four slots, or a single Chinese character
 * into one slot, for a shown prompt. onCreate picks the endpoint, title, column count and grid
 * width from the game type, then fetches the question list once. refresh shows the question at
 * mCurrentIndex and empties the slots. Each slot's EditText writes its text into mList, which
 * commit joins and checks against the current answer. showResDialog shows the verdict or reveals
 * the answer, and its only button moves to the next question, wrapping to the first after the
 * last.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.GuessBase;
import com.renvevik.android.entry.GuessContent;
import com.renvevik.android.utils.BookUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_guess)
public class IdomGuess extends BaseActivity {
    private static final String TAG = "IdomGuess";
    @ViewInject(R.id.title_guess)
    private TextView mTitleTV;
    @ViewInject(R.id.guess_question)
    private TextView mQuestionTV;
    @ViewInject(R.id.choose_grid)
    private GridView mGridView;

    private ChooseAdapter mAdapter;
    /**
     * Typed text per slot, also the adapter's data: four entries for idioms, one for a character.
     */
    private List<String> mList;

    private String url;
    private List<GuessContent> mData;

    /**
     * Question on screen; null until the first load succeeds.
     */
    private GuessContent mCurrentGuess;
    /**
     * Position in mData. It can briefly pass the end; refresh wraps it back to 0.
     */
    private int mCurrentIndex;
    /**
     * 0 for idioms, 1 for single characters, read from the intent with a default of 0.
     */
    private int mType;
    public static final String GAME_TYPE = "game_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mType = intent.getIntExtra(GAME_TYPE, 0);
        mData = new ArrayList<>();
        mList = new ArrayList<>();
        RelativeLayout.LayoutParams layoutParams =
            (RelativeLayout.LayoutParams) mGridView.getLayoutParams(); //取控件当前的布局参数
        int w = 0;
        // Any other type leaves url null and the width 0, and clearList adds no slots.
        switch (mType) {
            case 0:
                url = "http://www.voicebook.example/appvoicebook/v2/getIdiomList.do";
                mTitleTV.setText(getResources().getString(R.string.idom_guess));
                mGridView.setNumColumns(4);
                w = getResources().getDimensionPixelSize(R.dimen.guess_grid_with);
                break;
            case 1:
                url = "http://www.voicebook.example/appvoicebook/v2/getSingleChineseList.do";
                mTitleTV.setText(getResources().getString(R.string.word_guess));
                mGridView.setNumColumns(1);
                w = getResources().getDimensionPixelSize(R.dimen.guess_with);
                break;
        }
        layoutParams.width = w;
        mGridView.setLayoutParams(layoutParams); //使设置好的布局参数应用到控件
        mAdapter = new ChooseAdapter(mList);
        mGridView.setAdapter(mAdapter);
        // Empty slots are set up before data arrives.
        clearList(mType);
        loadData();
    }

    @Event(R.id.back)
    private void back(View view) throws Exception {
        finish();
    }

    @Event(R.id.tip)
    private void tip(View view) throws Exception {
        showResDialog(false);
    }

    @Event(R.id.refresh_guess)
    private void refreshGuess(View view) throws Exception {
        // Skips the current question; refresh wraps past the end to the first one.
        mCurrentIndex++;
        refresh();
    }

    @Event(R.id.commit)
    private void commit(View view) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Empty slots add nothing, so the joined string holds only the filled text.
        for (int i = 0; i < mList.size(); i++) {
            builder.append(mList.get(i));
        }
        // Falls back to the question at the current index when none has been shown yet.
        if (mCurrentGuess == null) {
            if (mData == null || mData.isEmpty()) {
                return;
            }
            mCurrentGuess = mData.get(mCurrentIndex);
        }
        // Length is checked first: a four-character answer with three slots filled gives 4 vs 3,
        // so the player is asked to complete the answer and the slots are kept. Trim applies only
        // to this length test; the match below is exact.
        if (mCurrentGuess.getWORD_ANSWER().trim().length() != builder.toString().trim().length()) {
            Toast.makeText(this, "请输入完整答案哦~", Toast.LENGTH_LONG).show();
        } else if (mCurrentGuess.getWORD_ANSWER().equals(builder.toString())) {
            showResDialog(true);
        } else {
            // On a wrong guess the slots are emptied for a new attempt at the same question.
            clearList(mType);
            Toast.makeText(this, "猜错了", Toast.LENGTH_LONG).show();
        }
    }

    private void loadData() {
        // Index reset so the refresh after loading starts at the first question.
        mCurrentIndex = 0;
        RequestParams params = new RequestParams(url);
        // mMax is a field initializer, so it is already 1000 here even though it is declared lower
        // in the class.
        params.addBodyParameter("mSize", "" + mMax);
        Log.d(TAG, "regedit:RequestParams " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    GuessBase info = new Gson().fromJson(s, new TypeToken<GuessBase>() {
                    }.getType());
                    // Questions are appended and refresh shows the one at index 0. A nonzero code,
                    // an exception or onError leaves the screen without a question.
                    if (info.getErrorCode() == 0) {
                        List<GuessContent> list = info.getData();
                        if (list != null && list.size() > 0) {
                            mData.addAll(list);
                            refresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

        });
    }

    private void clearList(int type) {
        mList.clear();
        // Switches on the field mType, not the parameter; both callers pass mType.
        switch (mType) { //0 成语 1 汉字
            case 0:
                for (int i = 0; i < 4; i++) {
                    mList.add("");
                }
                break;
            case 1:
                //汉字
                mList.add("");
                break;
        }

        mAdapter.notifyDataSetChanged();
    }

    private void refresh() {
        // Example: with 3 questions, index 3 wraps to 0.
        if (mCurrentIndex >= mData.size()) {
            mCurrentIndex = 0;
        }
        clearList(mType);
        // When mData is empty, the previous question and prompt stay as they are.
        if (mData.size() > mCurrentIndex) {
            mCurrentGuess = mData.get(mCurrentIndex);
            mQuestionTV.setText(mCurrentGuess.getWORD_PROMPT());
        }
    }

    class ViewHolder {
        EditText name;
        /**
         * Kept so the listener attached for an earlier position can be removed when the view is
         * rebound.
         */
        TextWatcher watcher;
    }

    private class ChooseAdapter extends BaseAdapter {

        private List<String> data;

        private ChooseAdapter(List<String> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            String item = data.get(i);
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.guess_item, null);
                holder.name = (EditText) view.findViewById(R.id.edit_guess_item);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Without this removal, a recycled EditText would also write into the slot of its
            // previous position.
            holder.name.removeTextChangedListener(holder.watcher);
            holder.watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String text = s.toString();
                    // Writes into the captured position of mList, which commit reads.
                    mList.set(i, text);
                }
            };
            holder.name.addTextChangedListener(holder.watcher);
            // setText after attaching the watcher fires it, writing the same value back into mList
            // at position i.
            holder.name.setText(item);
            return view;
        }
    }

    private int mMax = 1000;

    public void showResDialog(boolean right) {
        // Nothing can be shown before the first question is loaded.
        if (mCurrentGuess == null || mData == null || mData.isEmpty()) {
            return;
        }
        // Re-reads the question at the current index.
        if (mData.size() > mCurrentIndex) {
            mCurrentGuess = mData.get(mCurrentIndex);
        } else {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        StringBuilder sb = new StringBuilder();
        if (right) {
            sb.append("回答正确！");
        } else {
            // The tip path reveals the prompt followed by the answer.
            sb.append(mCurrentGuess.getWORD_PROMPT()).append("\n");
            sb.append("谜底：");
            sb.append(mCurrentGuess.getWORD_ANSWER());

            builder.setMessage(sb.toString());
        }
        // The dialog cannot be cancelled, so this button is the only way out; it advances and
        // shows the next question with empty slots.
        builder.setPositiveButton("下一题", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                mCurrentIndex++;
                refresh();
                dialog.dismiss();
            }
        });
        // Sets the message for both the correct and the reveal branches.
        builder.setMessage(sb.toString());
        builder.setCancelable(false);
        builder.show();
    }
}
