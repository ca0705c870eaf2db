/*
 * Shows two lists of the same fragment class side by side in a ViewPager: index 0 is built from
 * the question-list endpoint and index 1 from the answered-list endpoint. Tab clicks move the
 * pager, and page changes call setSelection to highlight the matching tab header. mFragments is
 * shared by reference with the adapter, and a login result either reloads every fragment in it or
 * closes the activity.
 */
package com.renvevik.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvevik.android.R;
import com.renvevik.android.fragment.MyQuestionFragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_myquestion)
public class MyQuestionActivity extends BaseActivity {

	@ViewInject(R.id.text_my_question)
	private TextView mTextQuestion;
	@ViewInject(R.id.text_my_answer)
	private TextView mTextAnswer;
	@ViewInject(R.id.tag1)
	private View mTagQuestion;
	@ViewInject(R.id.tag2)
	private View mTagAnswer;
	private List<Fragment> mFragments;
	@ViewInject(R.id.container)
	private ViewPager mViewPager;
 	private MyQuestionFragment myQuestionFragment;
	private SectionsPagerAdapter mSectionsPagerAdapter;

  	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: tab_myquestion selects item 0, tab_answer selects item 1, and
		// setSelection treats position 0 as the question tab.
		mFragments = new ArrayList<Fragment>();
		MyQuestionFragment fragmentQuestion = MyQuestionFragment.getInstance("http://www.bookapp.example/applicationuser/v2/loadMyQuestionList.do");
		MyQuestionFragment fragmentAnswer =MyQuestionFragment.getInstance("http://www.bookapp.example/applicationuser/v2/loadMyAnsweredQuestionList.do");
		mFragments.add(fragmentQuestion);
		mFragments.add(fragmentAnswer);
		// 旋转重建后页面上是恢复的 Fragment，回传数据时要刷新的是它们
		for (int i = 0; i < mFragments.size(); i++) {
			// FragmentPagerAdapter tags its fragments "android:switcher:<viewId>:<position>".
			// Swapping in the restored instance makes loadData in onActivityResult reach the
			// fragment actually on screen, not an unattached new one.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
			if (restored != null) {
				mFragments.set(i, restored);
			}
		}
		// Only onPageSelected does any work, so the tab headers change only when a page is settled
		// on, not while it is being dragged.
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mSectionsPagerAdapter);
	}

	@Event(R.id.back)
	private void back(View view) throws Exception {
		finish();
	}

	@Event(R.id.all_question)
	private void all_question(View view) throws Exception {
		allQuestion();
	}

	@Event(R.id.tab_myquestion)
	private void tab_myquestion(View view) throws Exception {
		mViewPager.setCurrentItem(0);
 	}

	@Event(R.id.tab_answer)
	private void tab_answer(View view) throws Exception {
		mViewPager.setCurrentItem(1);
 	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
            // For example, position 1 gives false, which shows the answer indicator and colours
            // the answer label red.
            boolean isFirst = (position == 0);
            setSelection(isFirst);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	/**
	 * Exactly one indicator is visible at a time; the selected label is red and the other is gray.
	 */
	public void setSelection(boolean first){
		if (first) {
			mTagQuestion.setVisibility(View.VISIBLE);
			mTagAnswer.setVisibility(View.GONE);
			mTextQuestion.setTextColor(Color.RED);
			mTextAnswer.setTextColor(Color.parseColor("#666666"));
		}else{
			mTagQuestion.setVisibility(View.GONE);
			mTagAnswer.setVisibility(View.VISIBLE);
			mTextQuestion.setTextColor(Color.parseColor("#666666"));
			mTextAnswer.setTextColor(Color.RED);
		}
	}
	private void allQuestion() {
		Intent intent = new Intent();
		intent.setClass(MyQuestionActivity.this, AllQuestionActivity.class);
		startActivity(intent);
	}

	// 接受回传数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// A login failure closes the screen whatever the request code. It is checked first,
			// and a result with no intent is ignored entirely.
			if (resultCode == LoginActivity.LOGIN_FAIL) {
				finish();
			}else if (requestCode == LoginActivity.LOGIN_ACTION) {
				// The cast holds because each entry is either created by
				// MyQuestionFragment.getInstance or restored at one of those two pager tags.
				for (int i = 0; i < mFragments.size(); i++) {
					((MyQuestionFragment) mFragments.get(i)).loadData(false);
				}
			}
		}
	}

	/**
	 * Holds the same list reference as mFragments, so replacements made in onCreate are what
	 * getItem returns.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		private FragmentManager fm;
		private List<Fragment> fragments;

		public SectionsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager treat every page as changed whenever
			// notifyDataSetChanged is called, so it re-places each page.
			return POSITION_NONE;
		}

	}
}
