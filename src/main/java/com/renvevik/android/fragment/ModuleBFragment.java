/*
 * Builds the extracurricular page, which has an auto-rotating ad banner on top and a grid of
 * category tiles below, plus buttons for the textbook and question screens. onViewCreated first
 * starts the ad request, then fills the grid from Constant.CLASSIFY and the icon array, dropping
 * the last tile when the has_local string is not "true". Ad data comes from an HTTP GET whose
 * decrypted text is cached under an MD5 of the request. When the request fails, the cached copy is
 * used instead, and both paths end in readJson and then setAD. Each grid tile maps its position to
 * a target activity and extra.
 */
package com.renvevik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevik.android.R;
import com.renvevik.android.activity.AllQuestionActivity;
import com.renvevik.android.activity.CompositionActivity;
import com.renvevik.android.activity.ExpandActivity;
import com.renvevik.android.activity.ExtraActivity;
import com.renvevik.android.activity.ListActivity;
import com.renvevik.android.activity.LocalActivity;
import com.renvevik.android.activity.MainActivity;
import com.renvevik.android.activity.OnlineBookActivity;
import com.renvevik.android.adgallery.ui.ADHolderView;
import com.renvevik.android.adgallery.ui.CBViewHolderCreator;
import com.renvevik.android.adgallery.ui.ConvenientBanner;
import com.renvevik.android.entry.AdBase;
import com.renvevik.android.entry.AdContent;
import com.renvevik.android.utils.BookUtils;
import com.renvevik.android.utils.Constant;
import com.renvevik.android.utils.MyFileUtils;
import com.renvevik.android.widget.MenuGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 找课外
 */
@ContentView(R.layout.fragment_online_book)
public class ModuleBFragment extends BaseFragment {

    /**
     * Intent extra key for the book type sent to OnlineBookActivity. This class sends 0 and 1 from
     * the buttons and 5, 6, 7, 8, 9 and 11 from the grid.
     */
    public static String BOOK_TYPE = "book_type";
    String TAG = "ModuleBFragment";
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner mConvenientBanner;//无限轮播器

    /**
     * Interval passed to startTurning, used only when the banner has at least one page.
     */
    private static final long DURING = 4000;//轮播频率
    /**
     * Holds the value of R.string.has_local. Only the exact text "true" keeps the last grid tile
     * and lets a click on position 12 open anything.
     */
    private String hasLocal;
    @ViewInject(R.id.classify)
    private MenuGridView mGridView;
    /**
     * Icons for the grid, matched to Constant.CLASSIFY by index. getView uses the same position
     * for the title and the icon, so both must keep the same order, and this list must be at least
     * as long as the title list.
     */
    private int[] img = {R.mipmap.icon_stories_nor, R.mipmap.icon_ancientchinese_literature_nor, R
            .mipmap.icon_ertongsong_nor, R.mipmap.icon_composition_nor, R.mipmap
            .icon_composition_template_nor, R.mipmap.icon_masterpiece_reading_nor, R.mipmap
            .icon_onlinevidea_nor, R.mipmap.icon_briefstrokes_nor, R.mipmap.icon_tangsong_nor, R
            .mipmap.icon_outsidereading_nor, R.mipmap.icon_outside_development_nor, R.mipmap
            .icon_shuhua_nor, R.mipmap.jiaofu};

    public static List<String> adsUrl;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAds();

        // Read before the adapter is built because the trimming below depends on it; the tile
        // click reads the field again later.
        hasLocal = getResources().getString(R.string.has_local);

        List<String> titles = new ArrayList<>();
        List<Integer> imgs = new ArrayList<>();
        Collections.addAll(titles, Constant.CLASSIFY);
        // Boxes the icon ids into a list so that both lists can drop their last element in the
        // same way.
        for (int i : img) {
            imgs.add(i);
        }
        // Removing the last element from both lists keeps titles and icons aligned. For example,
        // if both hold 13 entries, 12 tiles remain, at positions 0 to 11.
        if (!"true".equals(hasLocal)) {
            titles.remove(titles.size() - 1);
            imgs.remove(imgs.size() - 1);
        }
        mGridView.setAdapter(new GridAdapter(titles, imgs));
    }

    @Event(R.id.btn_syn)
    private void synBook(View view) throws Exception {
        // Types 0 and 1 share the BOOK_TYPE key with the grid, whose OnlineBookActivity values
        // start at 5, so the two ranges do not overlap.
        startOnlineBook(0);
    }

    @Event(R.id.btn_voiced)
    private void voiceBook(View view) throws Exception {
        startOnlineBook(1);
    }


    @Event(R.id.btn_question_all)
    private void questionAll(View view) throws Exception {
        startActivity(new Intent(getActivity(), AllQuestionActivity.class));
    }

    /**
     * 跳转到在线课本界面
     */
    private void startOnlineBook(int type) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), OnlineBookActivity.class);
        intent.putExtra(BOOK_TYPE, type);
        startActivity(intent);
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sizes the banner to 22.5% of MainActivity.HEIGHT before any data arrives; for example, a
        // HEIGHT of 1920 gives 432. The width stays wrap_content.
        int h = (int) (MainActivity.HEIGHT * 0.225);
        params2.height = h;
        mConvenientBanner.setLayoutParams(params2);

        RequestParams params = new RequestParams("http://www.bookapp.example/appupdate/v2/advertisement.do");
        // The channel id comes from a string resource, and type is fixed to "2".
        params.addBodyParameter("channelid", getResources().getString(R.string
                .suny_channel));
        params.addBodyParameter("type", "2");

        Log.d(TAG, "loadBook: url=" + params.toString());
        // The request's string form is hashed into the cache file name, so the cached copy belongs
        // to these exact parameters; a different channel id gives a different file.
        final String path = MD5.md5(params.toString());
        final String dir = FileUtil.getCacheDir("json").getAbsolutePath();

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The response body is decrypted by BookUtils and saved before it is parsed.
                    // As a result the cache holds the decrypted JSON, and the error path can parse
                    // it without decrypting again.
                    String s = BookUtils.decryptThreeDESECB(result);
                    Log.d(TAG, "onSuccess: +" + s);
                    MyFileUtils.saveFile(dir, path, s);
                    readJson(s);
                } catch (Exception e) {
                    // A failure to decrypt, save or parse is only printed. The banner keeps
                    // whatever pages it had, and the cached copy is not tried.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On any request error the last saved copy is read. If that read comes back empty,
                // the banner is hidden instead of shown empty.
                String result = MyFileUtils.file2String(dir + File.separator + path);
                if (TextUtils.isEmpty(result)) {
                    mConvenientBanner.setVisibility(View.GONE);
                } else {
                    readJson(result);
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

    private void readJson(String json) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass supplies the full type for Gson to deserialize into.
        AdBase info = gson.fromJson(json, new TypeToken<AdBase>() {
        }.getType());
        List<AdContent> data = new ArrayList<>();
        // A null parse result or a non-zero error code yields an empty list. That list still goes
        // to setAD, so the banner is reset without starting to turn.
        if (null != info && info.getErrorCode() == 0) {
            // Stored in a static field on MainActivity, so the image base is global and the last
            // successful response wins.
            MainActivity.AD_BASE_URL = info.getImageBase();
            List<AdContent> list = info.getAds();
            data.addAll(list);
        }
        setAD(data);
    }

    /**
     * 设置广告轮播
     *
     * @param list list
     */
    private void setAD(final List<AdContent> list) {
        // The creator returns a new ADHolderView for each page, and the indicator array pairs the
        // normal dot image with the focused one.
        mConvenientBanner.setPages(
                new CBViewHolderCreator<ADHolderView>()
                {
                    @Override
                    public ADHolderView createHolder()
                    {
                        return new ADHolderView();
                    }
                }, list)
                .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap
                        .ic_page_indicator_focused})
                .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);

        // Turning starts only when there is at least one page; an empty list leaves the banner
        // still.
        if (list.size() > 0) {
            //开始自动翻页
            mConvenientBanner.startTurning(DURING);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        // Rotation is started only in setAD, so after a pause it runs again only when ad data is
        // applied again.
        super.onPause();
        //停止翻页
        if (mConvenientBanner != null) {
            mConvenientBanner.stopTurning();
        }
    }

    /**
     * Caches the three child views of a grid cell, so a recycled cell skips findViewById.
     */
    class ViewHolder {
        private TextView tv;
        private ImageView icon;
        private View classifyLayout;
    }

    /**
     * Adapter over the two parallel lists built in onViewCreated. The count comes from titles, so
     * imgs needs at least as many entries.
     */
    class GridAdapter extends BaseAdapter {

        List<String> titles;
        List<Integer> imgs;

        public GridAdapter(List<String> titles, List<Integer> imgs) {
            this.titles = titles;
            this.imgs = imgs;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled view is given; otherwise it reuses the holder stored
            // in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout
                        .grid_item_classify, null);
                holder.tv = ((TextView) convertView.findViewById(R.id.main_grid_item_text));
                holder.icon = (ImageView) convertView.findViewById(R.id.main_grid_item_img);
                holder.classifyLayout = convertView.findViewById(R.id.classify_layout);
                convertView.setTag(holder);
            } else {
                holder = ((ViewHolder) convertView.getTag());
            }
            holder.tv.setText(titles.get(position));

            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each cell is a square a quarter of MainActivity.WIDTH wide; for example, 1080 gives
            // 270 by 270. The size is reapplied on every bind.
            int w = (int) (MainActivity.WIDTH * 0.25);
            params2.width = w;
            params2.height = w;
            holder.classifyLayout.setLayoutParams(params2);

            getResources().getDrawable(imgs.get(position));
            holder.icon.setImageResource(imgs.get(position));
            // The listener is replaced on every bind, so a recycled cell opens the target for its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Targets are chosen by position, not by title, so reordering
                    // Constant.CLASSIFY or the icons changes where each tile leads. The BOOK_TYPE
                    // values work out as position 0 to 6, 1 to 7, 2 to 8, 5 to 5, 8 to 9 and 11 to
                    // 11.
                    switch (position) {
                        case 0:
                            //故事
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            intent.putExtra(BOOK_TYPE, position + 6);
                            break;
                        case 1:
                            //classical_chinese
                        case 2:
                            //children_song
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            // Cases 1 and 2 fall into this branch, giving 1 + 6 = 7 and 2 + 6 = 8.
                            intent.putExtra(BOOK_TYPE, position + 6);
                            break;
                        case 3:
                            //作文
                            intent.setClass(getActivity(), CompositionActivity.class);
                            // Positions 3 and 4 pass their own position as INTERFACE_TYPE, while
                            // position 6 passes 2 to the same activity.
                            intent.putExtra(ListActivity.INTERFACE_TYPE, position);
                            break;
                        case 4:
                            //作文模板
                            intent.setClass(getActivity(), CompositionActivity.class);
                            intent.putExtra(ListActivity.INTERFACE_TYPE, position);
                            break;
                        case 5:
                            //名著阅读
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            intent.putExtra(BOOK_TYPE, position);
                            break;
                        case 6:
                            //在线视频
                            intent.setClass(getActivity(), CompositionActivity.class);
                            intent.putExtra(ListActivity.INTERFACE_TYPE, 2);
                            break;
                        case 7:
                            //简笔画
                            intent.setClass(getActivity(), ExtraActivity.class);
                            // The title comes from Constant.CLASSIFY at this position, so the
                            // opened screen gets the tile's own label.
                            intent.putExtra(ExtraActivity.FILE_TITLE, Constant.CLASSIFY[position]);
                            intent.putExtra(ExtraActivity.INTERFACE_TYPE, 0);
                            break;
                        case 8:
                            //唐诗宋词
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            // 8 + 1 gives 9; the value 8 is already sent by position 2.
                            intent.putExtra(BOOK_TYPE, position + 1);
                            break;
                        case 9:
                            //课外阅读
                            intent.setClass(getActivity(), ExtraActivity.class);
                            intent.putExtra(ExtraActivity.FILE_TITLE, Constant.CLASSIFY[position]);
                            intent.putExtra(ExtraActivity.INTERFACE_TYPE, 2);
                            break;
                        case 10:
                            //课外阅读拓展
                            intent.setClass(getActivity(), ExpandActivity.class);
                            break;
                        case 11:
                            //书画
                            intent.setClass(getActivity(), OnlineBookActivity.class);
                            intent.putExtra(BOOK_TYPE, position);
                            break;
                        case 12:
                            //教辅（仅本地版本）
                            if ("true".equals(hasLocal)) {
                                intent.setClass(getActivity(), LocalActivity.class);
                                // Subject 0 is passed under a literal key rather than a shared
                                // constant.
                                intent.putExtra("subject", 0);
                            } else {
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

}
