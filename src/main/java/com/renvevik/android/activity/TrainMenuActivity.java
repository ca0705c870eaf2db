/*
 * Shows a grid of menu entries for one subject, chosen by the int extra "subjectTV": 1 selects
 * mt_datas, 2 selects en_datas, and 0 or any other value keeps the default zh_datas. The anonymous
 * adapter reads the chosen table one row per grid cell and draws its icon and label. The only
 * button wired up is back, which finishes the activity.
 */
package com.renvevik.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevik.android.R;

public class TrainMenuActivity extends Activity {

    /**
     * Each row is {drawable id, string id, number}; getView uses the first two entries, and the
     * third is not read here.
     */
    private static final
    int[][] zh_datas = {

            {R.mipmap.mingzhu, R.string.menu_zh_01, 2},
            {R.mipmap.img5, R.string.menu_zh_02, 3},
            {R.mipmap.jiaofu, R.string.menu_zh_03, 6},
            {R.mipmap.img1, R.string.menu_zh_04, 18},
            {R.mipmap.img2, R.string.menu_zh_05, 8},
            {R.mipmap.img8, R.string.menu_zh_06, 1},
            {R.mipmap.tongbujiaocai, R.string.menu_zh_07, 17},
            {R.mipmap.img12, R.string.menu_zh_08, 12},
            {R.mipmap.img11, R.string.menu_zh_09, 16},
            {R.mipmap.img3, R.string.menu_zh_10, 4},
            {R.mipmap.img10, R.string.menu_zh_11, 5},
            {R.mipmap.tuozhan, R.string.menu_zh_12, 7}

    };
    private static final
    int[][] en_datas = {
            {R.mipmap.img2, R.string.menu_en_01, 4},
            {R.mipmap.tuozhan, R.string.menu_en_02, 1},
            {R.mipmap.jiaofu, R.string.menu_en_03, 1},
            {R.mipmap.tingli, R.string.menu_en_04, 14},
            {R.mipmap.tongbujiaocai, R.string.menu_en_14, 14},
            {R.mipmap.img1, R.string.menu_en_05, 3},
            {R.mipmap.img4, R.string.menu_en_07, 7},
            {R.mipmap.img7, R.string.menu_en_08, 6},
            {R.mipmap.img8, R.string.menu_en_09, 11},
            {R.mipmap.img9, R.string.menu_en_10, 2},
            {R.mipmap.mingzhu, R.string.menu_en_11, 8},
            {R.mipmap.img6, R.string.menu_en_13, 13},
            {R.mipmap.img5, R.string.menu_en_15, 13}

    };
    private static final
    int[][] mt_datas = {
            {R.mipmap.img1, R.string.menu_m_01, 4},
            {R.mipmap.img2, R.string.menu_m_02, 1},
            {R.mipmap.img7, R.string.menu_m_03, 1},
            {R.mipmap.img5, R.string.menu_m_04, 1},
            {R.mipmap.mingzhu, R.string.menu_m_05, 1},
            {R.mipmap.img11, R.string.menu_m_06, 14},
            {R.mipmap.img12, R.string.menu_m_07, 1},
            {R.mipmap.jiaofu, R.string.menu_m_08, 1},
            {R.mipmap.tongbujiaocai, R.string.menu_m_09, 1},
            {R.mipmap.tuozhan, R.string.menu_m_10, 14}

    };
    /**
     * The default table, kept when the subject extra is missing or is neither 1 nor 2.
     */
    private int[][] datas = zh_datas;
    private int id;
    private GridView grid;
    /**
     * Shared click handler; only the back view is registered with it, so only that case acts.
     */
    View.OnClickListener clicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_menu);
        // The subject code picks the table before setupView, since the adapter reads datas
        // whenever the grid asks for cells.
        int subject = getIntent().getIntExtra("subjectTV", 0);
        switch (subject) {
            case 0:
                break;
            case 1:
                datas = mt_datas;
                break;
            case 2:
                datas = en_datas;
                break;
        }
        setupView();
    }

    private void setupView() {
        findViewById(R.id.back).setOnClickListener(clicked);
        grid = (GridView) findViewById(R.id.grid);
        grid.setAdapter(adapter);
    }

    /**
     * The count, icon and label all come from datas, so swapping the table before setAdapter
     * changes the whole grid.
     */
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(TrainMenuActivity.this);
                convertView = inflater.inflate(R.layout.grid_item, null);
                holder.item = convertView;
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Column 0 is the icon drawable and column 1 the label string resource.
            holder.icon.setImageResource(datas[i][0]);
            holder.name.setText(datas[i][1]);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Returns null; cells are built from datas by position instead.
            return null;
        }

        @Override
        public int getCount() {
            return datas.length;
        }
    };

    /**
     * Caches a cell's views in its tag so recycled cells skip findViewById.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        View item;
    }

}
