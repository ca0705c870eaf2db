/*
 * Recommendation screen with a back button, a link to RecommendDetailActivity, and a share action.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvevik.android.R;
import com.renvevik.android.utils.ShareUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.x;

@ContentView(R.layout.activity_share)
public class SharedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 返回
     */
    @Event(R.id.back)
    private void back(View v) throws Exception {
        finish();
    }

    /**
     * 推荐详情
     */
    @Event(R.id.recommend_detail)
    private void recommend(View v) throws Exception {
        startActivity(new Intent(SharedActivity.this,RecommendDetailActivity.class));
    }


    /**
     * 分享
     */
    @Event(R.id.btn_share)
    private void share(View v) throws Exception {
        // The share link comes from ShareUtils for the application context. It is sent with a
        // fixed title and image through ShareUtils.share, which receives this activity.
        String shareUrl = ShareUtils.getGeneralShareUrl(x.app());
        String title ="手机、平板秒变学习机！";
        String img ="https://pic1.zhimg.com/v2-c42915225ecbc47f6af3336ccc9e2a74_xl.jpg";
        ShareUtils.share(this,title,shareUrl,img);

    }

}
