/*
 * Shows two message lists, comment notifications and push messages, as pages of a ViewPager driven
 * by two text tabs with an underline cursor beneath them. initViews looks up the tabs and pager,
 * initData builds the two child fragments into MsgPagerAdapter and places the cursor, and
 * initListeners wires the tab clicks and page changes; initData and initListeners both use the
 * views that initViews found. Tab taps and swipes end in the same state: the chosen tab in solid
 * white, the other in partly transparent white, and the cursor translated to the chosen tab's
 * slot. currentTab holds the slot the next cursor animation starts from.
 */
package com.belnevo.security.fragment.comment;

import android.app.Activity;
import android.graphics.Bitmap;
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
 * 消息Fragment
 *
 */
public class MsgFragment extends HttpFragment {

    /**
     * TAB显示的文本信息控件
     */
    private TextView notificationTab, pushTab;

    /**
     * 当前TAB索引
     */
    private int currentTab = 0;

    /**
     * 滑动条ImageView
     */
    private ImageView cursorView;

    /**
     * 标签个数总和
     */
    private int tabCount;
    /**
     * Width in pixels, used with tabCount to size each tab slot; it stays 0 until initCursor runs.
     */
    private int screenWidth;
    ViewPager viewPager = null;
    PagerTitleStrip titleStrip = null;
    CommentMsgFragment notificationFragment;
    PushMsgFragment pushFragment;
    MsgPagerAdapter pagerAdapter;
    /**
     * Page order in this list is the tab order: index 0 for notifications and index 1 for push
     * messages, matching the indices used in onClick and onPageSelected.
     */
    private ArrayList<Fragment> fragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        //重置字体颜色
        notificationTab.setTextColor(Color.argb(178, 255, 255, 255));
        pushTab.setTextColor(Color.argb(178, 255, 255, 255));

        switch (v.getId()) {
            case R.id.tv_notification:
                // setCurrentItem also reaches the OnPageChangeListener from initListeners when the
                // page actually changes, and that listener animates the cursor from the previous
                // currentTab.
                viewPager.setCurrentItem(0);
                notificationTab.setTextColor(Color.WHITE);
                currentTab = 0;
                //移动滑动条
                moveCursor(currentTab);
                break;

            case R.id.tv_push:
                viewPager.setCurrentItem(1);
                pushTab.setTextColor(Color.WHITE);
                currentTab = 1;
                //移动滑动条
                moveCursor(currentTab);
                break;
        }
    }

    /**
     * 初始化子项控件
     */
    @Override
    protected void initViews() {
        //初始化控件
        notificationTab = (TextView) getView().findViewById(R.id.tv_notification);
        pushTab = (TextView) getView().findViewById(R.id.tv_push);
        //文本颜色
        notificationTab.setTextColor(Color.argb(178, 255, 255, 255));
        pushTab.setTextColor(Color.argb(178, 255, 255, 255));
        //滑动
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        //初始化分类列表
        fragments = new ArrayList<Fragment>();
        // Both child fragments are created anew on each initData call; the adapter serves them
        // through getChildFragmentManager, so the pages live inside this fragment.
        notificationFragment = new CommentMsgFragment();
        pushFragment = new PushMsgFragment();

        fragments.add(notificationFragment);
        fragments.add(pushFragment);

        pagerAdapter = new MsgPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The constructor already stored this same list, so setFragments first removes these
        // fragments from the child manager and then notifies the pager, which rebuilds both pages
        // because getItemPosition returns POSITION_NONE.
        pagerAdapter.setFragments(fragments);

        //默认选中第一个标签
        initCursor();
        currentTab = 0;
        // Moving from slot 0 to slot 0 pins the cursor at the first tab; this must follow
        // initCursor, which sets tabCount, screenWidth and cursorView.
        moveCursor(currentTab);
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListeners() {
        notificationTab.setOnClickListener(MsgFragment.this);
        pushTab.setOnClickListener(MsgFragment.this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0://切换到通知
                        viewPager.setCurrentItem(0);
                        notificationTab.setTextColor(Color.WHITE);
                        pushTab.setTextColor(Color.argb(178, 255, 255, 255));
                        break;
                    case 1: //切换到推送
                        viewPager.setCurrentItem(1);
                        notificationTab.setTextColor(Color.argb(178, 255, 255, 255));
                        pushTab.setTextColor(Color.WHITE);
                        break;
                    default:
                        break;
                }

                //滑动
                Animation animation = new TranslateAnimation(currentTab * screenWidth / tabCount, screenWidth
                        * position / tabCount, 0, 0);
                // The cursor slides from the old tab's slot to the new one: with a 1080-pixel
                // screen and two tabs, going from page 0 to 1 translates from 0 to 540 pixels.
                // FillAfter keeps it at the end, and currentTab is then updated as the start of
                // the next slide.
                animation.setDuration(300);
                animation.setFillAfter(true);
                cursorView.startAnimation(animation);
                currentTab = position;
            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * 初始化滑动条
     */
    private void initCursor() {
        tabCount = 2;
        Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.common_underline);
        int size = bitmap.getWidth();
        screenWidth = DisplayUtil.getScreenWidth(getActivity());
        // Centres the underline inside the first tab slot: for a 1080-pixel screen, two tabs and a
        // 100-pixel bitmap, offset = (540 - 100) / 2 = 220. Later TranslateAnimations shift the
        // cursor from this base.
        int offset = (screenWidth / tabCount - size) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursorView = (ImageView) getView().findViewById(R.id.iv_category_selector);
        cursorView.setImageMatrix(matrix);
        notificationTab.setTextColor(Color.WHITE);
    }

    /**
     * 移动当前tab滑动条
     */
    public void moveCursor(int position) {
        //这个需要第一次初始化完了才能调用

        //滑动
        Animation animation = new TranslateAnimation(currentTab * screenWidth / tabCount, screenWidth
                * position / tabCount, 0, 0);
        // The animation built above divides by tabCount and uses cursorView, which are 0 and null
        // until initCursor has run, so an earlier call throws.
        animation.setDuration(300);
        animation.setFillAfter(true);
        cursorView.startAnimation(animation);
        currentTab = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page span covers the time this
        // fragment is resumed.
        MobclickAgent.onPageStart("MsgFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MsgFragment");
    }

    /**
     * Pager adapter over a fixed fragment list; because getItemPosition always returns
     * POSITION_NONE, every notifyDataSetChanged makes the ViewPager drop and re-instantiate each
     * page.
     */
    class MsgPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments;//每个Fragment对应一个Page
        private FragmentManager fragmentManager;

        /**
         * This constructor leaves fragments null, so setFragments must be called before the pager
         * asks for getCount.
         */
        public MsgPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
        }

        public MsgPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        //返回对应的Fragment
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        //得到item的下标
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public void setFragments(ArrayList<Fragment> fragments) {
            if (this.fragments != null) {
                // The old pages are removed in one transaction that is executed immediately, so
                // FragmentPagerAdapter cannot find them by tag afterwards and asks getItem for
                // each page again.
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

}
