/*
 * Shows a menu with two guessing-game buttons and three level buttons. The game buttons open
 * IdomGuess with a "game_type" of 0 or 1, and the level buttons open IdiomLevel with a level of 1
 * to 3 and the matching title.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.view.View;

import com.renvevik.android.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

//猜成语选择是成语猜猜还是怎么玩
@ContentView(R.layout.activity_tuozhan)
public class ExpandActivity extends BaseActivity {

    //成语猜猜
    @Event(value = R.id.chengyucai)
    private void chengyucai(View v) {
        startGuess(0);
    }

    //单词猜猜
    @Event(R.id.wordgue)
    private void wordGuess(View v) {
        startGuess(1);
    }

    /**
     * The type number is the only difference between the two games as far as this screen is
     * concerned.
     */
    private void startGuess(int type) {
        Intent intent = new Intent(this, IdomGuess.class);
        intent.putExtra("game_type", type);
        startActivity(intent);
    }

    @Event(value = R.id.back)
    private void back(View view) throws Exception {
        finish();
    }

    //初级
    @Event(R.id.level1)
    private void level1(View v) {
        loadData(1, "初级");
    }

    //中级
    @Event(R.id.level2)
    private void level2(View v) {
        loadData(2, "中级");
    }

    //高级
    @Event(R.id.level3)
    private void level3(View v) {
        loadData(3, "高级");
    }

    //加载
    private void loadData(int level, String title) {
        // The numeric level and its display title travel as separate extras.
        Intent intent = new Intent(this, IdiomLevel.class);
        intent.putExtra("level", level);
        intent.putExtra("chengyu_difficulty_level", title);
        startActivity(intent);
    }
}
