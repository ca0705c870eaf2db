/*
 * Lets the user pick one grade and one subject from two grids filled by a remote configuration
 * request, then returns the picks to the caller. onCreate loads the last saved keys from
 * preferences and starts the request. Its success handler builds one MenuAdapter per grid, and
 * each adapter's tap handler updates the shared selected-key and highlighted-button fields.
 * confirmClick saves the raw keys, returns cleaned copies as result extras and closes the screen.
 */
package com.renvevik.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.entry.BookCenterMenu;
import com.renvevik.android.entry.KeyItem;
import com.renvevik.android.utils.BookUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.bookcenter_menu)
public class BookMenuActivity extends BaseActivity {


    /**
     * Preference keys under which the chosen grade and subject keys are saved in the package-named
     * SharedPreferences file; public, so other code can read the same entries.
     */
    public static final String GRADE_KEY = "grade_key";
    public static final String SUBJECT_KEY = "subject_key";

    @ViewInject(R.id.bookcenter_menu_grade)
    private GridView mGradeView;
    @ViewInject(R.id.bookcenter_menu_subject)
    private GridView mSubjectView;

    private static final String TAG = "BookMenuActivity";
    /**
     * Items for the two grids, filled once by the configuration request; each list starts with the
     * shared catch-all entry added in onSuccess.
     */
    private List<KeyItem> mGrades;
    private List<KeyItem> mSubjects;
    private MenuAdapter mGradeAdapter;
    private MenuAdapter mSubAdapter;
    /**
     * Selected keys, loaded from preferences and changed by taps; getView compares each item's key
     * value with them to decide highlighting.
     */
    private String mGradeKey;
    private String mSubjectKey;
    /**
     * The TextView currently drawn as selected in each grid, kept so the next tap can restore its
     * normal style through resetGrade or resetSubject.
     */
    private TextView mGradeBtn;
    private TextView mSubjectBtn;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    private void initData() {
        mSharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // A missing preference defaults to "", which matches the catch-all entry whose key value
        // is "".
        mGradeKey = mSharedPreferences.getString(GRADE_KEY, "");
        mSubjectKey = mSharedPreferences.getString(SUBJECT_KEY, "");
        mGrades = new ArrayList<KeyItem>();
        mSubjects = new ArrayList<KeyItem>();
        getData();
    }

    private void getData() {
        // The response body is decrypted by BookUtils.decryptThreeDESECB before Gson parses it as
        // BookCenterMenu.
        RequestParams params = new RequestParams("http://www.app-server.example/appBook/v2/readBookConfigure.do");
        Log.d(TAG, "loadBook: url=" + params.toString());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    String result = BookUtils.decryptThreeDESECB(s);
                    Gson gson = new Gson();
                    Type type = new TypeToken<BookCenterMenu>() {
                    }.getType();
                    BookCenterMenu base = gson.fromJson(result, type);
                    // Only errorCode 0 fills the grids; any other code, or an exception caught and
                    // printed below, leaves both grids without adapters.
                    if (base.getErrorCode() == 0) {
                        List<KeyItem> grades = base.getgTypes();
                        List<KeyItem> subs = base.getsTypes();
                        // One KeyItem with an empty key heads both lists, so choosing it in either
                        // grid sets that grid's key to "".
                        KeyItem item = new KeyItem();
                        item.setKeyValue("");
                        item.setItemName("全部");
                        mGrades.add(item);
                        mGrades.addAll(grades);
                        mSubjects.add(item);
                        mSubjects.addAll(subs);
                        // The boolean tells each adapter which selected key and which
                        // highlighted-button field it reads and updates.
                        mGradeAdapter = new MenuAdapter(mGrades, true);
                        mSubAdapter = new MenuAdapter(mSubjects, false);
                        mGradeView.setAdapter(mGradeAdapter);
                        mSubjectView.setAdapter(mSubAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(R.id.title_back)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.bookcenter_menu_btn)
    private void confirmClick(View view) {
        Intent it = new Intent();
        // Each "all" substring is removed from the returned keys, so "all" becomes "", while the
        // unchanged keys are what gets saved for the next visit.
        String gradeKey = mGradeKey.replace("all", "");
        String subjectKey = mSubjectKey.replace("all", "");
        it.putExtra("gradeTV", gradeKey);
        it.putExtra("subjectTV", subjectKey);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(GRADE_KEY, mGradeKey);
        editor.putString(SUBJECT_KEY, mSubjectKey);
        editor.commit();
        // The caller receives result code 0, with the keys in the "gradeTV" and "subjectTV"
        // extras.
        setResult(0, it);
        finish();
    }

    private class MenuAdapter extends BaseAdapter {

        private List<KeyItem> data;
        private boolean grade = false;

        private MenuAdapter(List<KeyItem> data, boolean grade) {
            this.data = data;
            this.grade = grade;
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

        private int pos = -1;

        public void setPos(int position) {
            this.pos = position;
        }

        /**
         * Stays true until this adapter first builds a view for the saved key; after that the
         * startup highlighting below is not applied again.
         */
        private boolean init = true;

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The item is read from the list by position, not from the holder, because a recycled
            // holder keeps the item it was created with.
            final KeyItem item = data.get(i);
            final ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.book_menu_item, null);
                holder = new ViewHolder(view, item, grade);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(item.getItemName());
            // A row whose key is not this grid's selected key gets the normal style; the selected
            // row keeps the style set by the tap handler or the init block below.
            if (!item.getKeyValue().equals(mGradeKey) && grade || !item.getKeyValue().equals(mSubjectKey)
                    && !grade) {
                holder.name.setBackgroundResource(R.drawable.item_normal);
                holder.name.setTextColor(Color.BLACK);
            }
            final TextView button = holder.name;
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected key does nothing. Otherwise the old highlighted
                    // button is reset, and this one and its key become the selection. Example:
                    // with grade key "", tapping an item keyed "g1" resets the catch-all button
                    // and sets mGradeKey to "g1".
                    if (grade) {
                        if (item.getKeyValue().equals(mGradeKey)) {
                            return;
                        }
                        resetGrade();
                        mGradeBtn = button;
                        mGradeKey = item.getKeyValue();
                    } else {
                        if (item.getKeyValue().equals(mSubjectKey)) {
                            return;
                        }
                        resetSubject();
                        mSubjectBtn = button;
                        mSubjectKey = item.getKeyValue();
                    }
                    button.setBackgroundResource(R.drawable.item_click);
                    button.setTextColor(Color.RED);
                    button.setText(item.getItemName());
                }
            });

            // On first display, the row that matches the key loaded from preferences is
            // highlighted and recorded, so a later tap can reset it.
            if (grade & init && item.getKeyValue().equals(mGradeKey)) {
                button.setBackgroundResource(R.drawable.item_click);
                button.setTextColor(Color.RED);
                mGradeBtn = button;
                init = false;
            }

            if (!grade && init && item.getKeyValue().equals(mSubjectKey)) {
                button.setBackgroundResource(R.drawable.item_click);
                button.setTextColor(Color.RED);
                mSubjectBtn = button;
                init = false;
            }
            return view;
        }
    }

    /**
     * Holder filled by xUtils injection with the item's menu TextView; the grade flag and item are
     * stored as given when the view was first inflated.
     */
    class ViewHolder {
        @ViewInject(R.id.menu)
        TextView name;

        private boolean grade;

        private KeyItem item;

        public ViewHolder(View view, KeyItem item, boolean grade) {
            this.grade = grade;
            this.item = item;
            x.view().inject(this, view);
        }

    }

    /**
     * Restoring the style and clearing the reference makes a repeated call do nothing.
     */
    private void resetGrade() {
        if (mGradeBtn != null) {
            mGradeBtn.setBackgroundResource(R.drawable.item_normal);
            mGradeBtn.setTextColor(Color.BLACK);
            mGradeBtn = null;
        }
    }

    private void resetSubject() {
        if (mSubjectBtn != null) {
            mSubjectBtn.setBackgroundResource(R.drawable.item_normal);
            mSubjectBtn.setTextColor(Color.BLACK);
            mSubjectBtn = null;
        }
    }
}
