/*
 * Lets the user pick one of three difficulty levels and opens IdiomLevel with the level number, 1
 * to 3, and its title. The back button closes the screen.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.view.View;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 成语猜猜进来的界面 选择等级
 *
 */
@ContentView(R.layout.activity_tuozhandetail)
public class ExpandDetailActivity extends BaseActivity {
    private static final String TAG = "ExpandDetailActivity";

    /**
     * 初级
     *
     * @param v
     */
    @Event(R.id.detail_level1)
    private void level1(View v) {
        loadData(1, "初级");
    }

    /**
     * 中级
     *
     * @param v
     */
    @Event(R.id.detail_level2)
    private void level2(View v) {
        loadData(2, "中级");
    }

    /**
     * 高级
     *
     * @param v
     */
    @Event(R.id.detail_level3)
    private void level3(View v) {
        loadData(3, "高级");
    }

    @Event(value = R.id.back)
    private void back(View view) throws Exception {
        finish();
    }

    /**
     * 加载数据
     *
     * @param level 数据等级
     */
    private void loadData(int level, String title) {
        // "level" carries the number and "chengyu_difficulty_level" the title that is shown.
        Intent intent = new Intent(this, IdiomLevel.class);
        intent.putExtra("level", level);
        intent.putExtra("chengyu_difficulty_level", title);
        startActivity(intent);
    }

}
