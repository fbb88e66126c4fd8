/*
 * Hosts two news pages in a ViewPager, a SafeInfoFragment at index 0 and an AttentionBugFragment
 * at index 1, with two text tabs above them and an underline image that slides under the selected
 * tab. initViews finds the tabs and the pager, initData builds the page list and adapter and then
 * places the underline, and initListeners wires tab clicks and page swipes; initData relies on the
 * views found by initViews. Tab clicks and page selection both update currentIndex, which is the
 * slot the underline last moved to and the start point of the next slide animation.
 */
package com.belnevo.security.fragment.info;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belnevo.security.R;
import com.belnevo.security.fragment.HttpFragment;
import com.belnevo.security.util.DisplayUtil;

import java.util.ArrayList;

/**
 * 安全资讯
 */
public class InfoWarningFragment extends HttpFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.info_warning_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    protected void initViews() {
        safeTab = (TextView) getView().findViewById(R.id.tv_safe);
        attentionTab = (TextView) getView().findViewById(R.id.tv_attention);

        /** 将 锁定tab 在页面初始化时就设成淡白色透明效果*/
        safeTab.setTextColor(Color.argb(178, 255, 255, 255));
        attentionTab.setTextColor(Color.argb(178, 255, 255, 255));

        viewPager = (ViewPager)getView().findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        fragmentList = new ArrayList<Fragment>();
        newsFragment = new SafeInfoFragment();
        attentionFragment = new AttentionBugFragment();
        fragmentList.add(newsFragment);
        fragmentList.add(attentionFragment);

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // host activity.
        pagerAdapter = new InfoPagerAdapter(getChildFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // The constructor already stored this same list, so setFragments takes its removal branch
        // on these same fragments before notifying the pager.
        pagerAdapter.setFragments(fragmentList);

        /** 初始化 cursor */
        initCursor();
        // Starting at 0 makes moveCursor animate from slot 0 to slot 0, so the underline rests
        // under the first tab at its matrix offset.
        currentIndex = 0;
        moveCursor(currentIndex);
    }

    @Override
    protected void initListeners() {
        safeTab.setOnClickListener(this);
        attentionTab.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 recolour the tabs; the slide animation below runs for any
                // position.
                switch (position) {
                    case 0:
                        viewPager.setCurrentItem(0);
                        safeTab.setTextColor(Color.WHITE);
                        attentionTab.setTextColor(Color.argb(178, 255, 255, 255));
                        break;
                    case 1:
                        viewPager.setCurrentItem(1);
                        safeTab.setTextColor(Color.argb(178, 255, 255, 255));
                        attentionTab.setTextColor(Color.WHITE);
                        break;
                }
                // Same slide as moveCursor, done inline: from the previous slot to the new one,
                // after which currentIndex is updated so the next swipe starts from here.
                Animation animation = new TranslateAnimation(screenWidth * currentIndex / pageCount, screenWidth * position/ pageCount, 0, 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                cursor.startAnimation(animation);
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /** 声明ViewPager和数据结构 */
    private ArrayList<Fragment> fragmentList;
    ViewPager viewPager = null;
    PagerTitleStrip titleStrip = null;
    InfoPagerAdapter pagerAdapter;

    /** 声明两个 tab 和 两个fragment */
    SafeInfoFragment newsFragment;
    AttentionBugFragment attentionFragment;
    private TextView safeTab;
    private TextView attentionTab;

    /** 滚动条图片 */
    private ImageView cursor;
    /** 记录当前选择的tab */
    private int currentIndex = 0;
    /** 屏幕宽度 */
    private int screenWidth;
    /** 页数 */
    private int pageCount;

    /**
     * 初始化滚动条
     */
    private void initCursor() {
        // Fixed at 2 to match the two tabs; every slot width is screenWidth / pageCount, so this
        // must be set before any moveCursor call.
        pageCount = 2;
        int width = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.common_underline).getWidth();
        /** 获取屏幕宽度*/
        screenWidth = DisplayUtil.getScreenWidth(getActivity());
        /**计算cursor距左边距离*/
        int distanceToLeft = (screenWidth / pageCount - width) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(distanceToLeft, 0);
        // The offset goes into the image matrix while the slide animations move the whole view, so
        // the two add up and the underline stays centred in whichever slot it reaches.
        cursor = (ImageView) getView().findViewById(R.id.iv_category_selector);
        cursor.setImageMatrix(matrix);
        // Highlights the first tab because the pager starts on page 0.
        safeTab.setTextColor(Color.WHITE);
    }

    /**
     * 移动cursor
     * @param position tab位置
     */
    public void moveCursor(int position) {
        // Moves the cursor from slot currentIndex to slot position, each slot screenWidth / pageCount
        // wide. On a 1080 px screen, going from tab 0 to tab 1 animates x from 0 to 540. This
        // shift is added to the matrix offset set in initCursor. pageCount must be set first or
        // this divides by zero.
        Animation animation = new TranslateAnimation(screenWidth * currentIndex / pageCount, screenWidth * position / pageCount, 0, 0);
        animation.setDuration(300);
        animation.setFillAfter(true);
        cursor.startAnimation(animation);
        currentIndex = position;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // 先将两个textView恢复了透明效果
        safeTab.setTextColor(Color.argb(178, 255, 255, 255));
        attentionTab.setTextColor(Color.argb(178, 255, 255, 255));
        // Each case sets the pager page, the tab colour and the underline together. setCurrentItem
        // may also fire onPageSelected when the page changes; currentIndex then already equals the
        // target and moveCursor animates from the target to itself.
        switch (v.getId()) {
            case R.id.tv_safe:
                viewPager.setCurrentItem(0);
                safeTab.setTextColor(Color.WHITE);
                currentIndex = 0;
                moveCursor(currentIndex);
                break;
            case R.id.tv_attention:
                viewPager.setCurrentItem(1);
                attentionTab.setTextColor(Color.WHITE);
                currentIndex = 1;
                moveCursor(currentIndex);
                break;
        }
    }

    /**
     * Serves the fragments of a list held by reference; getCount and getItem read that list
     * directly, so with the one-argument constructor setFragments must run before the pager asks
     * for pages.
     */
    class InfoPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;
        private FragmentManager fragmentManager;

        public InfoPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        public InfoPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager that every page has changed, so
            // notifyDataSetChanged makes it drop and re-instantiate all pages instead of keeping
            // the old ones.
            return POSITION_NONE;
        }

        public void setFragments(ArrayList<Fragment> fragments) {

            // Removes every fragment of the old list from the manager and runs that transaction at
            // once, so the removals are finished before notifyDataSetChanged asks for pages again.
            if (this.fragments != null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                for (Fragment f : this.fragments) {
                    ft.remove(f);
                }
                ft.commit();
                fragmentManager.executePendingTransactions();
            }

            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so the analytics library can
        // time each visit.
        MobclickAgent.onPageStart("InfoFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("InfoFragment");
    }
}
