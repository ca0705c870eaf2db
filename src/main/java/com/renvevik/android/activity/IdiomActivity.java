/*
 * Runs an idiom-chain round. It fetches a stage's list of idioms from a server and shows each
 * idiom in turn with its first character fixed, asking the player to fill the remaining three from
 * a grid of candidate characters. Taps in the answer grid feed mCurrentChooses, which the choose
 * grid mirrors; when the slots fill, check compares them with the idiom and either advances or
 * ends the round. A Handler drives a 30-second countdown per item and the delayed move to the next
 * item, while showResDialog, guarded by the shared builder field, shows one result dialog at a
 * time. Finished stages are recorded in SharedPreferences, and the next stage reuses this screen
 * by resetting state and reloading.
 */
package com.renvevik.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.ChengYu;
import com.renvevik.android.entry.ChengYuWord;
import com.renvevik.android.utils.BookUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_chenyujielong)
public class IdiomActivity extends BaseActivity {
    private static final String TAG = "IdiomActivity";
    @ViewInject(R.id.chengyu_level)
    private TextView mGeteWayView;
    /**
     * Difficulty level from the Intent; it selects the server data and forms the preference key
     * for saved progress.
     */
    private int mCurrentLevel;
    /**
     * Stage number within the level; it starts from the Intent and is incremented by nextGeteWay.
     */
    private int mCurrentGeteWay;

    /**
     * Characters currently in the choose slots. For items after the first, these are four
     * characters of the previous idiom plus the current idiom's first character, followed by the
     * player's picks; check reads only from index max - 4 onward.
     */
    private List<String> mCurrentChooses;
    /**
     * Maps a tapped character to the answer cell hidden for it, so the cell can be shown again
     * when the character is removed or the item is refreshed.
     */
    private Map<String, View> mMap;

    private List<ChengYuWord> mData;
    /**
     * Starts at 1, so item 0 is never played and serves only as the preceding idiom shown for item
     * 1.
     */
    private int mCurrentIndex = 1;

    @ViewInject(R.id.choose_grid)
    private GridView mChooseGrid;
    private ChooseAdapter mChooseAdapter;
    private List<String> mChooseData;

    @ViewInject(R.id.answer_grid)
    private GridView mAnswerGrid;
    private AnswerAdapter mAnswerAdapter;
    private List<String> mAnswerData;

    @ViewInject(R.id.time_txt)
    private TextView mTimeView;
    @ViewInject(R.id.done_count)
    private TextView mDoneView;

    /**
     * Slot index freed by the last removal in the choose grid. Integer.MAX_VALUE means none is
     * pending, so the next answer tap appends instead of inserting.
     */
    private int chooseIndex = Integer.MAX_VALUE;
    /**
     * Non-null while a result dialog is built or showing; showResDialog builds nothing new until a
     * button or an exit sets it back to null.
     */
    private AlertDialog.Builder builder;
    private int mTime = 30;

    /**
     * Handler message codes and showResDialog types share numbers: TIME_CHANGE and NEXT_GETWAY are
     * 0, WRONG is 1, and TIP and NEXT_ITEM are 2. The Handler switch and showResDialog interpret
     * them separately.
     */
    private static final int TIME_CHANGE = 0;
    private static final int TIME_OVER = 1;
    private static final int TIP = 2;
    private static final int WRONG = 1;
    private static final int NEXT_GETWAY = 0;
    private static final int NEXT_ITEM = 2;
    private static final int FINISH_GETWAY = 3;

    /**
     * Number of stages in this level; once it is reached, a completed stage offers no next-stage
     * option.
     */
    private int mMax;
    @ViewInject(R.id.tips)
    private Button mTip;
    /**
     * Hints left in this stage, reset to 3 by loadData.
     */
    private int mTipCount;
    /**
     * Bound to the same view id as mDoneView.
     */
    @ViewInject(R.id.done_count)
    private TextView mCount;

    /**
     * Uses the looper of the thread that creates the activity, the main thread, so it can update
     * views directly. TIME_CHANGE reschedules itself each second to form the countdown, and
     * startTimer and check remove pending ticks so that only one chain runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIME_CHANGE:
                    // Each tick removes one second. At zero the item counts as failed; otherwise
                    // the next tick is queued, so the chain stops as soon as a dialog removes
                    // pending ticks.
                    mTime--;
                    if (mTime <= 0) {
                        mTime = 0;
                        mHandler.removeMessages(TIME_CHANGE);
                        showResDialog(WRONG);
                    } else {
                        mHandler.sendEmptyMessageDelayed(TIME_CHANGE, 1000);
                    }
                    mTimeView.setText(mTime + "s");
                    break;
                case WRONG:
                    showResDialog(WRONG);
                    break;
                // Posted by check one second after a correct answer, so the filled slots stay
                // visible briefly before the next item loads.
                case NEXT_ITEM:
                    refresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Each extra defaults to 1 when the starting Intent omits it.
        mCurrentLevel = intent.getIntExtra("chengyu_difficulty_level", 1);
        mCurrentGeteWay = intent.getIntExtra("geteway", 1);
        mMax = intent.getIntExtra("geteway_size", 1);
        // The adapters must exist before the success path of loadData calls refresh, which
        // notifies them.
        initGrid();
        loadData();
    }

    /**
     * Resets per-stage state and requests the stage's idioms. Rendering happens only in the
     * success callback, so nothing is shown before the response arrives.
     */
    private void loadData() {
        mTipCount = 3;
        // A fresh list and map per stage keep items from a previous stage from mixing with the new
        // ones.
        mData = new ArrayList<>();
        mMap = new HashMap<>();
        mGeteWayView.setText("第" + mCurrentGeteWay + "关");
        mTip.setText("提示(" + mTipCount + ")");
        mDoneView.setText("");
        RequestParams params = new RequestParams("http://www.app-server.example/appvoicebook/v2/getGameData.do");
        params.addBodyParameter("level", mCurrentLevel + "");
        params.addBodyParameter("geteway", mCurrentGeteWay + "");
        Log.d(TAG, "regedit:RequestParams " + params);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The body passes through BookUtils.decryptThreeDESECB before Gson maps it to
                    // ChengYu; any exception here is caught and printed, and no item is shown.
                    String s = BookUtils.decryptThreeDESECB(result);
                    ChengYu data = new Gson().fromJson(s, new TypeToken<ChengYu>() {
                    }.getType());
                    // Play starts only when the error code is 0 and the list is non-empty;
                    // onError, onCancelled and onFinished do nothing.
                    if (data.getErrorCode() == 0) {
                        List<ChengYuWord> datas = data.getData();
                        for (ChengYuWord word : datas) {
                            Log.d(TAG, "onSuccess: " + word.getWORD_FIRST() + word.getWORD_LAST_THREE());
                        }
                        if (datas != null && datas.size() > 0) {
                            mData.addAll(datas);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Creates new backing lists and adapters on each call, which is how nextGeteWay discards the
     * old stage's grids. The transparent selectors hide the default press highlight.
     */
    private void initGrid() {
        mCurrentChooses = new ArrayList<>();
        mChooseData = new ArrayList<>();
        mAnswerData = new ArrayList<>();
        mChooseAdapter = new ChooseAdapter(mChooseData);
        mAnswerAdapter = new AnswerAdapter(mAnswerData);
        mChooseGrid.setAdapter(mChooseAdapter);
        mAnswerGrid.setAdapter(mAnswerAdapter);

        mChooseGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAnswerGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Lays out the item at mCurrentIndex: it restores hidden answer cells, seeds the choose slots,
     * loads the candidate characters and restarts the countdown. If the index equals the list
     * size, the stage is reported finished instead.
     */
    private void refresh() {
        if (mCurrentIndex == this.mData.size()) {
            showResDialog(FINISH_GETWAY);
        } else {
            // Cells must be made visible before mMap is cleared; otherwise cells hidden during the
            // previous item would stay GONE with no record left to restore them.
            showAllItem();
            mMap.clear();
            ChengYuWord word = mData.get(mCurrentIndex);
            mCurrentChooses.clear();
            if (mCurrentIndex > 0) {
                // Shows completed items; at mCurrentIndex 3, for example, it reads 2 because item
                // 0 is never played.
                mDoneView.setText((mCurrentIndex - 1) + "");
                ChengYuWord wordPre = mData.get(mCurrentIndex - 1);
                mCurrentChooses.add(wordPre.getWORD_FIRST());
                for (int i = 0; i < wordPre.getWORD_LAST_THREE().length(); i++) {
                    mCurrentChooses.add(String.valueOf(wordPre.getWORD_LAST_THREE().charAt(i)));
                }
                // Example at index 2: four characters of item 1 plus item 2's first character give
                // five entries, and setChoose pads to eight, leaving three empty slots for the
                // answer.
                max = 8;
            } else {
                max = 4;
            }
            mCurrentChooses.add(word.getWORD_FIRST());
            setChoose();

            // Each character of WORD_SELECTIONS becomes one tappable answer cell.
            String answers = word.getWORD_SELECTIONS();
            List<String> tmp = new ArrayList<>();
            for (int i = 0; i < answers.length(); i++) {
                tmp.add(String.valueOf(answers.charAt(i)));
            }
            mAnswerData.clear();
            mAnswerData.addAll(tmp);

            mChooseAdapter.notifyDataSetChanged();
            mAnswerAdapter.notifyDataSetChanged();
            startTimer();
        }
    }

    /**
     * Iterates the map without removing entries; refresh clears it afterwards.
     */
    private void showAllItem() {
        Set<Map.Entry<String, View>> entries = mMap.entrySet();
        for (Map.Entry<String, View> entry : entries) {
            Log.d(TAG, "showAllItem: " + entry.getValue());
            entry.getValue().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the chosen characters into the grid's list and pads with empty strings up to max, so
     * the grid shows at least max slots.
     */
    private void setChoose() {
        mChooseData.clear();
        mChooseData.addAll(this.mCurrentChooses);
        int i = max - mChooseData.size();
        if (i > 0) {
            for (int j = 0; j < i; j++) {
                mChooseData.add("");
            }
        }
        mChooseAdapter.notifyDataSetChanged();
    }

    private int max; // choose slots: 4 at index 0, otherwise 8 (previous idiom + current one)

    /**
     * Stops the countdown, then joins the entries from index max - 4 onward. With max 8 and
     * chooses [a,b,c,d,e,x,y,z], it compares "exyz" with WORD_FIRST + WORD_LAST_THREE; with max 4
     * it reads from index 0.
     */
    private void check() {
        mHandler.removeMessages(TIME_CHANGE);
        StringBuilder sb = new StringBuilder();
        for (int i = max - 4; i < mCurrentChooses.size(); i++) {
            sb.append(mCurrentChooses.get(i));
        }
        ChengYuWord word = mData.get(mCurrentIndex);
        String result = word.getWORD_FIRST() + word.getWORD_LAST_THREE();
        if (result.equals(sb.toString().trim())) {
            Log.d(TAG, "check: right");
            // A right answer advances the index at once. The last item ends the stage with
            // NEXT_GETWAY while stages remain, or with FINISH_GETWAY at the final stage; otherwise
            // NEXT_ITEM refreshes after one second.
            mCurrentIndex++;
            if (mCurrentIndex == mData.size()) {
                if (mCurrentGeteWay >= mMax) {
                    showResDialog(FINISH_GETWAY);
                } else {
                    showResDialog(NEXT_GETWAY);
                }
            } else {
                mHandler.sendEmptyMessageDelayed(NEXT_ITEM, 1000);
            }
        } else {
            showResDialog(WRONG);
            Log.d(TAG, "check: wrong");
        }
    }

    /**
     * 关卡过关进度保存
     */
    private void saveProgress() {
        // Progress lives in the preferences file named after the package, with one key per
        // difficulty level holding the highest finished stage.
        SharedPreferences sp = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String prefKey = "chengyu_difficulty_level" + mCurrentLevel;
        int geteway = sp.getInt(prefKey, 0);
        Log.d(TAG, "saveProgress: mCurrentGeteWay=" + mCurrentGeteWay);
        Log.d(TAG, "                      geteway=" + geteway);
        Log.d(TAG,"sav   mCurrentGeteWay>geteway=" + (mCurrentGeteWay > geteway));
        // Only ever raises the stored value: with 3 stored for the level, finishing stage 2 leaves
        // 3 and finishing stage 4 writes 4.
        if (mCurrentGeteWay > geteway) {
            edit.putInt(prefKey, mCurrentGeteWay);
            edit.commit();
        }
    }

    /**
     * Removing pending ticks first keeps a single countdown chain even when refresh runs while a
     * tick is queued.
     */
    private void startTimer() {
        mTime = 30;
        mHandler.removeMessages(TIME_CHANGE);
        mHandler.sendEmptyMessageDelayed(TIME_CHANGE, 1000);
    }

    @Event(R.id.back)
    private void back(View view) throws Exception {
        finish();
        builder = null;
    }

    /**
     * Spends one hint to put the current idiom's full text into the choose grid, then shows a
     * dialog with the answer. Nothing happens when no hints remain or no data has loaded.
     */
    @Event(R.id.tips)
    private void tips(View view) throws Exception {
        if (mTipCount > 0 && !this.mData.isEmpty()) {
            --mTipCount;
            String txt = "提示";
            if (mTipCount <= 0) {
                mTip.setText(txt);
            } else {
                mTip.setText(txt + "(" + mTipCount + ")");
            }
            List<String> list = new ArrayList<>();
            if (mCurrentIndex > 0) {
                // When the index is past the last item, the hint is still spent but nothing is
                // shown.
                if (mCurrentIndex >= this.mData.size()) {
                    return;
                }

                ChengYuWord word = this.mData.get(mCurrentIndex - 1);
                list.add(word.getWORD_FIRST());
                for (int i = 0; i < word.getWORD_LAST_THREE().length(); i++) {
                    list.add(String.valueOf(word.getWORD_LAST_THREE().charAt(i)));
                }
            }
            list.add(this.mData.get(mCurrentIndex).getWORD_FIRST());
            String choose = this.mData.get(mCurrentIndex).getWORD_LAST_THREE();
            for (int i = 0; i < choose.length(); i++) {
                list.add(String.valueOf(choose.charAt(i)));
            }
            // Only the grid's list is replaced; mCurrentChooses and the hidden answer cells keep
            // their state until the next refresh rebuilds them.
            this.mChooseData.clear();
            this.mChooseData.addAll(list);
            mChooseAdapter.notifyDataSetChanged();
            // On the last item the hint ends the stage directly with the finish dialog.
            if (mCurrentIndex == this.mData.size() - 1)
                showResDialog(FINISH_GETWAY);
            else
                showResDialog(TIP);
        }
    }

    /**
     * 进入下一个接龙
     */
    private void nextGeteWay() {
        // Resets to the first playable item of the next stage, rebuilds the grids and fetches that
        // stage's data; refresh runs once the request succeeds.
        mCurrentIndex = 1;
        mCurrentGeteWay++;
        initGrid();
        loadData();
    }

    /**
     * 显示对话框
     *
     * @param type :0--关卡胜利
     *             :1--接龙失败
     */
    public void showResDialog(int type) {
        // Also handles FINISH_GETWAY (3), and TIP (2) in the final branch. The countdown is always
        // stopped, but when builder is already set, no further dialog is built.
        mHandler.removeMessages(TIME_CHANGE);
        if (null == builder) {
            builder = new AlertDialog.Builder(this);
            String msg = "";
            String title = "";
            // NEXT_GETWAY and FINISH_GETWAY both save progress before building their buttons.
            if (type == NEXT_GETWAY) {
                saveProgress();
                title = "闯关成功";
                builder.setPositiveButton("下一关", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        nextGeteWay();
                        dialog.dismiss();
                        builder = null;
                    }
                }).setNegativeButton("退出闯关", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        builder = null;
                    }
                });
            } else if (type == WRONG) {
                // The failure message shows the correct idiom and its meaning. Restarting sets the
                // index back to 1 and replays the already loaded items without fetching again.
                msg = "正确答案：" + mData.get(mCurrentIndex).getWORD_FIRST() + mData.get(mCurrentIndex).getWORD_LAST_THREE() + "\n[释义] ：" + mData.get(mCurrentIndex).getWORD_MEANS();
                title = "接龙失败";
                builder.setMessage(msg);
                builder.setPositiveButton("重新开始", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCurrentIndex = 1;
                        refresh();
                        dialog.dismiss();
                        builder = null;
                    }
                }).setNegativeButton("退出闯关", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        builder = null;
                    }
                });
            } else if (type == FINISH_GETWAY) {
                saveProgress();
                title = "";
                msg = "恭喜你完成关卡！";
                builder.setMessage(msg);
                // The next-stage button is added only while stages remain, so the final stage
                // offers only the exit button.
                if (mCurrentGeteWay < mMax) builder.setPositiveButton("下一关", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCurrentIndex = 1;
                        nextGeteWay();
                        dialog.dismiss();
                        builder = null;
                    }
                });
                builder.setNegativeButton("退出闯关", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                        builder = null;
                    }
                });
            } else {
                // Any other type, in practice TIP, shows the answer; continuing moves to the next
                // item without the player entering this one.
                msg = "正确答案：" + mData.get(mCurrentIndex).getWORD_FIRST() + mData.get(mCurrentIndex).getWORD_LAST_THREE() + "\n[释义] ：" + mData.get(mCurrentIndex).getWORD_MEANS();
                title = "提示";
                builder.setMessage(msg);
                builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mCurrentIndex++;
                        refresh();
                        dialog.dismiss();
                        builder = null;
                    }
                });
            }

            // Back presses and outside taps cannot dismiss these dialogs, so play resumes only
            // through a button, and each button clears builder.
            builder.setCancelable(false);
            // No dialog is shown once the activity is finishing.
            if (null != builder && !isFinishing()) {
                builder.setTitle(title).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the single text view of a chengyu_item cell, injected by xUtils; both adapters use it.
     */
    class ViewHolder {
        @ViewInject(R.id.level_txt)
        TextView name;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    /**
     * Grid of candidate characters for the current item; tapping a cell moves its character into
     * the choose slots and hides the cell.
     */
    private class AnswerAdapter extends BaseAdapter {
        private List<String> data;

        private AnswerAdapter(List<String> data) {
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
            final String item = data.get(i);
            ViewHolder holder = null;
            // Views are inflated once and recycled through the tag. The click listener is replaced
            // on every bind, so it captures the current item and cell.
            if (view == null) {
                view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chengyu_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder = (ViewHolder) view.getTag();
            holder.name.setText(item);
            final View layout = view;
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pending freed slot (chooseIndex below max) receives the character at that
                    // position, or at the end if the list has since shrunk below it; the marker is
                    // then reset.
                    if (chooseIndex < max) {
                        if (chooseIndex >= mCurrentChooses.size())
                            mCurrentChooses.add(item);
                        else
                            mCurrentChooses.add(chooseIndex, item);
                        chooseIndex = Integer.MAX_VALUE;
                    } else {
                        mCurrentChooses.add(item);
                    }
                    setChoose();
                    layout.setVisibility(View.GONE);

                    // remember the hidden cell; a repeated character is stored under "#"
                    View view = mMap.get(item);
                    if (view == null) {
                        mMap.put(item, layout);
                    } else {
                        mMap.put(item + "#", layout);
                    }

                    // Filling the last slot triggers check; with max 8, the third pick brings the
                    // five seeded entries to eight.
                    if (mCurrentChooses.size() >= max) {
                        Log.d(TAG, "onClick: check");
                        check();
                    }
                }
            });
            return view;
        }
    }

    /**
     * Grid of choose slots; only the player-filled slots respond to taps, and a tap takes the
     * character back out.
     */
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
            final String item = data.get(i);
            ViewHolder holder = null;
            if (view == null) {
                view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.chengyu_item, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            holder = (ViewHolder) view.getTag();
            holder.name.setText(item);
            final TextView tv = holder.name;
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only positions from max - 3 onward can be removed: 5 to 7 with max 8, and 1
                    // to 3 with max 4. The seeded characters stay fixed.
                    if (i >= max - 3) {
                        if (TextUtils.isEmpty(item) || TextUtils.isEmpty(tv.getText()))
                            return;
                        if (mCurrentChooses == null || mMap == null)
                            return;
                        // Finds the last slot in mCurrentChooses holding this character. With no
                        // match, chooseIndex keeps its previous value and is clamped to the last
                        // entry below.
                        for (int j = max - 3; j < mCurrentChooses.size(); j++) {
                            if (item.equals(mCurrentChooses.get(j))) {
                                chooseIndex = j;
                            }
                        }
                        if (chooseIndex >= mCurrentChooses.size()) {
                            chooseIndex = mCurrentChooses.size() - 1;
                        }
                        // Removing shifts later picks left, and chooseIndex records the gap, so
                        // the next answer tap is inserted back at this position.
                        mCurrentChooses.remove(chooseIndex);
                        tv.setText("");
                        // The answer cell is restored from the plain key first, otherwise from the
                        // "#" key used for a repeated character.
                        View layout = mMap.get(item);
                        if (layout != null) {
                            layout.setVisibility(View.VISIBLE);
                            mMap.remove(item);
                        } else {
                            layout = mMap.get(item + "#");
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                                mMap.remove(item + "#");
                            }
                        }
                    }
                }
            });
            return view;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press without repeat finishes the screen like the back button and consumes
        // the event; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            builder = null;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
