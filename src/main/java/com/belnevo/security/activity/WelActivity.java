/*
 * Shows a five-page swipeable welcome guide: five layouts are inflated once into a list that
 * WelPagerAdapter hands to a ViewPager, and a dots indicator tracks the selected page. Each time a
 * page is selected, its views are looked up again and a fresh chain of scale and slide animations
 * is built and started, with later images revealed from earlier animations' end callbacks. Swiping
 * left on the last page, or tapping one of its buttons, closes the activity, sometimes after
 * opening another screen. Two launch extras steer that exit: one shows the register and login
 * buttons, the other opens the home screen on the final swipe.
 */
package com.belnevo.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.belnevo.security.R;
import com.belnevo.security.activity.login.LoginActivity;
import com.belnevo.security.activity.login.RegisterActivity;
import com.belnevo.security.util.StatusBarUtil;
import com.belnevo.security.view.ViewPageSelect;

import java.util.ArrayList;
import java.util.List;

public class WelActivity extends FragmentActivity {


    private ViewPager viewPager;
    private WelPagerAdapter adapter;
    /**
     * Holds the five inflated page views in page order; the adapter and onPageSelected both index
     * into this same list, so a page's position is its index here.
     */
    private List<View> pages;

    /**
     * Given the page count once in initData and the selected index on every page change.
     */
    private ViewPageSelect dotsIndicator;
    private RelativeLayout rootLayout;
    private float touchStartX;    //用户按下触摸屏时的X坐标

    //wel1
    ImageView topTrainImage;
    /**
     * Like the train image above, this and the view fields that follow are assigned in
     * onPageSelected for the page being shown and read from its animation callbacks; a page's
     * fields stay null until that page has been selected once.
     */
    ImageView middleLunchImage;
    ImageView bottomNightImage;
    ImageView logoImage;
    ImageView paopaoImage;
    ImageView xssImage;
    ImageView sqlImage;
    ImageView taklImage;
    ImageView fengjingImage;
    ImageView yuanchengImage;
    ImageView minglingImage;
    ImageView minganImage;
    ImageView warningImage;
    ImageView fourBgImage;
    ImageView star1Image;
    ImageView star2Image;
    ImageView star3Image;
    ImageView bang1Image;
    ImageView bang2Image;
    ImageView focusImage;
    ImageView gestureImage;
    TextView logoText;

    Button tiyanButton;
    Button zhuceButton;

    Button loginButton;
    FrameLayout twoFrame;
    /**
     * Copied from the isShowRegister extra in initData; only the last page reads it, to show or
     * hide the register and login buttons.
     */
    private boolean showRegister=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wel_activity);
        // initViews must run first because initData configures the indicator and pager it finds,
        // and initListeners attaches to the pager only after its adapter is in place.
        initViews();
        initData();
        initListeners();
    }

    /**
     * Looks up the root layout, pager and indicator from wel_activity, then tints the status bar
     * behind the root layout with the primary colour.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.llroot);
        viewPager = (ViewPager) findViewById(R.id.wel_viewpager);
        dotsIndicator = (ViewPageSelect) findViewById(R.id.welcome_dots);
        //状态栏设置
        StatusBarUtil.applyStatusBarTint(this,rootLayout, R.color.primary_color);
    }

    private void initData() {
        // Defaults to false when the extra is absent, which keeps the last page's register and
        // login buttons hidden.
        showRegister = getIntent().getBooleanExtra("isShowRegister",false);
        pages = new ArrayList<>();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent so the adapter can add each view to the pager itself; the order
        // of these calls fixes the page order.
        pages.add(inflater.inflate(R.layout.wel_one, null));
        pages.add(inflater.inflate(R.layout.wel_two, null));
        pages.add(inflater.inflate(R.layout.wel_three, null));
        pages.add(inflater.inflate(R.layout.wel_four, null));
        pages.add(inflater.inflate(R.layout.wel_five, null));
        // Five dots, one per inflated page.
        dotsIndicator.setSize(pages.size());
        adapter = new WelPagerAdapter(pages);
        // The offscreen limit set next keeps up to three pages on each side of the current one
        // attached, so from page 0 pages 1 to 3 stay added and page 4 is added once page 1 is
        // current.
        viewPager.setAdapter(adapter);
        //保持3个View的状态
        viewPager.setOffscreenPageLimit(3);
    }

    private void initListeners() {
        // Watches raw touches on the pager to catch a leftward swipe on the last page, where the
        // pager has no further page to move to; returning false lets the pager still handle every
        // event for normal paging.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStartX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Example: pressing at x=300 and lifting at x=250 gives 50, over the 20 px
                        // threshold; on item 4 of 5, getCurrentItem()+1 equals pages.size(), so
                        // the activity closes. A rightward drag gives a negative difference and
                        // never qualifies.
                        float touchEndX = event.getX();
                        //被滑动到最后一页，滑动距离超过20
                        if (touchStartX-touchEndX > 20 && viewPager.getCurrentItem()+1 == pages.size()) {
                            // The startRes extra, false when absent, decides whether the home
                            // screen is opened first; either way the welcome screen finishes.
                            if(WelActivity.this.getIntent().getBooleanExtra("startRes",false)){
                                Intent intent = new Intent(WelActivity.this, NewHomeActivity.class);
                                startActivity(intent);
                            }

                            WelActivity.this.finish();
                        }
                        break;
                    }
                }
                return false;
            }
        });

        // Runs the selected page's intro animation each time the user lands on it. This listener
        // is attached after setAdapter, so the first page's case runs only when the user pages
        // back to it, not on the initial display.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Updated before the switch so the dots follow every page change, whatever the
                // case below does.
                dotsIndicator.setPosition(position);

                // Each case re-finds its page's views and builds new animation objects, so the
                // same sequence replays on every visit; hiding views first resets what an earlier
                // visit left visible.
                switch (position) {
                    case 0: {
                        //wel1

                        topTrainImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_top_train);
                        middleLunchImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_middle_lunch);
                        bottomNightImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_bottom_night);

                        // Grows from 10% to full size around the view's centre over 500 ms,
                        // slowing toward the end.
                        ScaleAnimation lunchNightAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        lunchNightAnimation.setDuration(500);
                        lunchNightAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);

                        // This moves horizontally, 35 px to the right. fillAfter keeps the train
                        // at the shifted spot once it stops.
                        TranslateAnimation trainAnimation = new TranslateAnimation(0f, 35f, 0f, 0f);
                        trainAnimation.setDuration(500);
                        trainAnimation.setFillAfter(true);
                        trainAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);

                        // Hidden before the train moves so they appear only once it stops, when
                        // onAnimationEnd turns them back on.
                        middleLunchImage.setVisibility(View.INVISIBLE);
                        bottomNightImage.setVisibility(View.INVISIBLE);

                        topTrainImage.startAnimation(trainAnimation);
                        // The listener is attached after startAnimation yet still fires, because
                        // the animation only begins on a later drawn frame, after this method
                        // returns.
                        trainAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                middleLunchImage.setVisibility(View.VISIBLE);
                                bottomNightImage.setVisibility(View.VISIBLE);
                                // Both images are started from the one scale instance, so they
                                // grow together.
                                middleLunchImage.startAnimation(lunchNightAnimation);
                                bottomNightImage.startAnimation(lunchNightAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        break;
                    }
                    case 1: {
                        //wel2
                        paopaoImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_paopao);
                        twoFrame = (FrameLayout) pages.get(position).findViewById(R.id.wel_two_fra);
                        // With shareInterpolator true the set's own interpolator applies to the
                        // single slide it holds, which brings the bubble image up from 40 px below
                        // its laid-out spot to its place in 500 ms.
                        AnimationSet animationSet = new AnimationSet(true);
                        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 40f, 0f);
                        translateAnimation.setDuration(500);
                        animationSet.addAnimation(translateAnimation);
                        paopaoImage.startAnimation(animationSet);
                        break;
                    }

                    case 2: {
                        //wel3

                        xssImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_xss);
                        sqlImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_sql);
                        taklImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_takl);
                        fengjingImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_fengjing);
                        yuanchengImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_yuancheng);
                        minglingImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_mingling);
                        minganImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_mingan);
                        warningImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_warning);

                        //聚焦及手势图片
                        focusImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_focus);
                        gestureImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_gesture);

                        ScaleAnimation focusAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        focusAnimation.setDuration(500);
                        focusAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);

                        // Brings the gesture image up from 60 px below to its place; this is the
                        // first step of the chain gesture, then focus, then the eight icons.
                        TranslateAnimation gestureAnimation = new TranslateAnimation(0f, 0f, 60f, 0f);
                        gestureAnimation.setDuration(500);
                        gestureAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);

                        ScaleAnimation iconsAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        iconsAnimation.setDuration(500);
                        iconsAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);
                        // One object drives all eight icons; the focus scale's end listener is
                        // what reveals and starts them.

                        //隐藏图片
                        focusImage.setVisibility(View.GONE);
                        // The focus image is taken out of layout with GONE while the gesture stays
                        // visible, so only the gesture shows during the first step.
                        gestureImage.setVisibility(View.VISIBLE);

                        // The eight icons wait hidden until the focus scale ends.
                        xssImage.setVisibility(View.INVISIBLE);
                        sqlImage.setVisibility(View.INVISIBLE);
                        taklImage.setVisibility(View.INVISIBLE);
                        fengjingImage.setVisibility(View.INVISIBLE);
                        yuanchengImage.setVisibility(View.INVISIBLE);
                        minglingImage.setVisibility(View.INVISIBLE);
                        minganImage.setVisibility(View.INVISIBLE);
                        warningImage.setVisibility(View.INVISIBLE);

                        gestureImage.startAnimation(gestureAnimation);
                        gestureAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Second step: the focus image is made visible at the moment its
                                // 10%-to-full scale starts.
                                focusImage.setVisibility(View.VISIBLE);
                                focusImage.startAnimation(focusAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        // Third step: every icon becomes visible and starts the one shared scale,
                        // so all eight grow at once.
                        focusAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                xssImage.setVisibility(View.VISIBLE);
                                sqlImage.setVisibility(View.VISIBLE);
                                taklImage.setVisibility(View.VISIBLE);
                                fengjingImage.setVisibility(View.VISIBLE);
                                yuanchengImage.setVisibility(View.VISIBLE);
                                minglingImage.setVisibility(View.VISIBLE);
                                minganImage.setVisibility(View.VISIBLE);
                                warningImage.setVisibility(View.VISIBLE);

                                xssImage.startAnimation(iconsAnimation);
                                sqlImage.startAnimation(iconsAnimation);
                                taklImage.startAnimation(iconsAnimation);
                                fengjingImage.startAnimation(iconsAnimation);
                                yuanchengImage.startAnimation(iconsAnimation);
                                minglingImage.startAnimation(iconsAnimation);
                                minganImage.startAnimation(iconsAnimation);
                                warningImage.startAnimation(iconsAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                    }
                    case 3: {
                        //wel4

                        fourBgImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_four_bg);
                        star1Image = (ImageView) pages.get(position).findViewById(R.id.img_wel_star1);
                        star2Image = (ImageView) pages.get(position).findViewById(R.id.img_wel_star2);
                        star3Image = (ImageView) pages.get(position).findViewById(R.id.img_wel_star3);
                        bang1Image = (ImageView) pages.get(position).findViewById(R.id.img_wel_bang1);
                        bang2Image = (ImageView) pages.get(position).findViewById(R.id.img_wel_bang2);

                        // The background grows from 10% around its centre; it is not hidden first,
                        // so it stays on screen throughout the scale.
                        ScaleAnimation fourbgPathAnimation = new ScaleAnimation(0.1f, 1, 0.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        fourbgPathAnimation.setDuration(500);
                        fourbgPathAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);

                        // This four-argument form leaves the pivot at the view's top-left corner,
                        // so the stars and bang marks grow out of that corner from zero size
                        // rather than from their centres.
                        ScaleAnimation fourObjPathAnimation = new ScaleAnimation(0.0f, 1, 0.0f, 1);
                        fourObjPathAnimation.setDuration(500);
                        fourObjPathAnimation.setInterpolator(WelActivity.this, android.R.anim.decelerate_interpolator);

                        // Hidden until the background scale's end listener reveals them.
                        star1Image.setVisibility(View.INVISIBLE);
                        star2Image.setVisibility(View.INVISIBLE);
                        star3Image.setVisibility(View.INVISIBLE);
                        bang1Image.setVisibility(View.INVISIBLE);
                        bang2Image.setVisibility(View.INVISIBLE);

                        fourBgImage.startAnimation(fourbgPathAnimation);

                        fourbgPathAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                star1Image.setVisibility(View.VISIBLE);
                                star2Image.setVisibility(View.VISIBLE);
                                star3Image.setVisibility(View.VISIBLE);
                                bang1Image.setVisibility(View.VISIBLE);
                                bang2Image.setVisibility(View.VISIBLE);

                                // All five are started from one scale instance and grow together.
                                star1Image.startAnimation(fourObjPathAnimation);
                                star2Image.startAnimation(fourObjPathAnimation);
                                star3Image.startAnimation(fourObjPathAnimation);
                                bang1Image.startAnimation(fourObjPathAnimation);
                                bang2Image.startAnimation(fourObjPathAnimation);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        break;
                    }
                    case 4: {
                        //wel5

                        logoImage = (ImageView) pages.get(position).findViewById(R.id.img_wel_logo);
                        logoText = (TextView) pages.get(position).findViewById(R.id.tv_wel_logo);
                        tiyanButton = (Button) pages.get(position).findViewById(R.id.btn_tiyan);
                        zhuceButton = (Button) pages.get(position).findViewById(R.id.btn_zhuce);
                        loginButton = (Button) pages.get(position).findViewById(R.id.btn_login);
                        // The register and login buttons show only when launched with
                        // isShowRegister true; INVISIBLE rather than GONE keeps their space in the
                        // layout.
                        if(showRegister){
                            zhuceButton.setVisibility(View.VISIBLE);
                            loginButton.setVisibility(View.VISIBLE);
                        }else{
                            zhuceButton.setVisibility(View.INVISIBLE);
                            loginButton.setVisibility(View.INVISIBLE);
                        }
                        // Logo image and text both rise 60 px into place from the same instance,
                        // with the default interpolator.
                        TranslateAnimation fiveLogoAnimation = new TranslateAnimation(0f, 0f, 60f, 0f);
                        fiveLogoAnimation.setDuration(500);

                        logoImage.startAnimation(fiveLogoAnimation);
                        logoText.startAnimation(fiveLogoAnimation);

                        // Click listeners are set again on every visit to this page; each call
                        // replaces the earlier listener, so one tap still runs one handler.
                        tiyanButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // This button only closes the guide, without the startRes check
                                // that the swipe exit performs.
                                WelActivity.this.finish();
                            }
                        });

                        zhuceButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(WelActivity.this, RegisterActivity.class);
                                startActivity(intent);
                                // setResult comes before finish so result code 5 reaches a caller
                                // that started this activity for a result; the register screen is
                                // started first, so it is what remains in front.
                                setResult(5);
                                WelActivity.this.finish();
                            }
                        });
                        // Same as the register button but opens the login screen, with the same
                        // result code 5.
                        loginButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(WelActivity.this, LoginActivity.class);
                                startActivity(intent);
                                setResult(5);
                                WelActivity.this.finish();
                            }
                        });
                        break;
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Reports the page start and the activity resume to the analytics library; onPause sends the
     * matching end under the same page name, so the two names must stay equal.
     */
    @Override
    public void onResume() {
        super.onResume();
        /** 统计页面，“WelActivity”为页面名称
         */
        MobclickAgent.onPageStart("WelActivity");
        /** 友盟 统计SDK：统计应用启动数据
         */
        MobclickAgent.onResume(this);
    }

    /**
     * Mirror of onResume, run as the activity leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        /** 统计页面，“WelActivity”为页面名称
         */
        MobclickAgent.onPageEnd("WelActivity");
        /** 友盟 统计SDK：统计应用(Activity)启动数据
         */
        MobclickAgent.onPause(this);
    }

    /**
     * Serves the pre-built page views directly: each view is its own page key, added on
     * instantiate and removed on destroy, while the list keeps every view alive so a page comes
     * back with whatever state its views last had.
     */
    class WelPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public WelPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            // Falls back to 0 for a null or empty list, so the pager shows no pages instead of
            // failing on size().
            return pages != null && pages.size() != 0 ? pages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }

        /**
         * Adds the stored view for this position to the pager; a view can have only one parent, so
         * destroyItem must remove it before the same view can be added again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * No pager state is saved and restoreState ignores its input; page content always comes
         * from the list given at construction.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }
}
