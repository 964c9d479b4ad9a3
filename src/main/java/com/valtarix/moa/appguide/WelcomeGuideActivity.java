/*
 * Welcome guide of three linked pagers: an image pager in the middle and title and subtitle text
 * pagers above and below it. Each of the three adapters has three pages, so a position means the
 * same page in all of them. The last page is a blank exit page with no indicator dot. A leftward
 * swipe from the page before it, caught by WelcomeTouchListener, calls delaySwitchToMainUI, and
 * the timer callback then opens the main or account screen and finishes. Page changes feed
 * currentPosition and the indicator through WelcomePageChangeListener.
 */
package com.valtarix.moa.appguide;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.android.foundation.framework.OBBaseActivity;
import com.valtarix.android.foundation.framework.OBTimer;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 欢迎引导页：图片层与上下两层文字层一起翻页，滑过最后一屏后进入主界面或登录界面。
 */
public class WelcomeGuideActivity extends OBBaseActivity implements OBTimer.OBTimerCallBack {

    /**
     * Page index last reported by WelcomePageChangeListener, read by WelcomeTouchListener.
     */
    int currentPosition;
    /**
     * X coordinate of the last ACTION_DOWN on the main pager, used to measure swipe distance.
     */
    int touchStartX;

    private ViewPager mainPager;
    private ViewPager bottomPager;
    private ViewPager topPager;

    /* adapter属性 */
    private TopPagerAdapter topAdapter;
    private BottomPagerAdapter bottomAdapter;
    ImagePagerAdapter imageAdapter;


    /*view容器*/
    private ArrayList<View> topViews;
    private ArrayList<View> bottomViews;
    private ArrayList<View> imageViews;

    /**
     * The activity is the timer's callback, so timeTicked runs when a scheduled switch fires.
     */
    private OBTimer timer = new OBTimer(this);

    /**
     * Guards against scheduling the switch more than once while it is pending; timeTicked clears
     * it.
     */
    private boolean switchScheduled = false;
    /**
     * When true, the guide just closes itself at the end and on back instead of opening another
     * screen.
     */
    private boolean onlyFinishSelf = false;

    GuidePageIndicator indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_viewpager_slash_layout);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            onlyFinishSelf = extra.getBoolean("only_finish_self");
        }

        initViewPager();

        // With one page or fewer, the indicator is never looked up and stays null; every user of
        // it checks for null.
        if (imageAdapter != null && imageAdapter.getCount() > 1) {
            indicator = (GuidePageIndicator) findViewById(R.id.guide_indicator);
        }

        if (indicator != null) {
            // One dot fewer than pages, because the last page is the exit page; three images give
            // two dots.
            indicator.setCount(mainPager.getAdapter().getCount() - 1);
            indicator.setVisibility(View.VISIBLE);
        }
    }

    public void initViewPager() {
        // 初始化滚动控件
        mainPager = (ViewPager) findViewById(R.id.guide_main_scrolllayout);
        bottomPager = (ViewPager) this.findViewById(R.id.guide_bot_pager);
        topPager = (ViewPager) this.findViewById(R.id.guide_top_pager);

        /* --------启动初始化------- */
        bottomViews = new ArrayList<View>();
        topViews = new ArrayList<View>();
        imageViews = new ArrayList<View>();

        LayoutInflater lf = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //读出xml中的信息

        bottomAdapter = new BottomPagerAdapter(getApplicationContext());
        bottomPager.setAdapter(bottomAdapter);  //绑定包装View的适配器
        /* --------end 启动初始化------- */

        //--------------设置动画时间------------------//
        try {
            // Reflection swaps the private scroller of the top and bottom pagers for
            // fixed-duration ones. If the field is missing or inaccessible, the exception is
            // printed and those pagers keep their default scroll speed.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Interpolator sInterpolator = new AccelerateInterpolator();
            FixedDurationScroller topScroller = new FixedDurationScroller(topPager.getContext(), sInterpolator);
            FixedDurationScroller botScroller = new FixedDurationScroller(bottomPager.getContext(), sInterpolator);

            // The top text pager slides in 250 ms and the bottom one in 150 ms, both with an
            // accelerating curve; the main pager is not changed.
            topScroller.setDuration(250); //设置切换速度毫秒值
            botScroller.setDuration(150); //设置切换速度毫秒值

            scrollerField.set(topPager, topScroller);
            scrollerField.set(bottomPager, botScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        topAdapter = new TopPagerAdapter(getApplicationContext());
        topPager.setAdapter(topAdapter);

        imageAdapter = new ImagePagerAdapter(getApplicationContext());
        mainPager.setAdapter(imageAdapter);

        // The fade transformer makes the main images cross-fade instead of only sliding.
        mainPager.setPageTransformer(true, new FadePageTransformer()); //设置翻页动画
        mainPager.setOnPageChangeListener(new WelcomePageChangeListener(this));
        mainPager.setOnTouchListener(new WelcomeTouchListener(this));

        mainPager.setLinkedPagers(bottomPager, topPager);
    }

    @Override
    public void onDestroy() {

        // Nulling the timer makes delaySwitchToMainUI and timeTicked skip timer calls after
        // destruction.
        if (timer != null) {
            timer.stopTimer();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * ACTION_MOVE can call this many times during one swipe; the flag lets only the first call
     * start the timer until timeTicked runs.
     */
    public void delaySwitchToMainUI() {
        if (switchScheduled == false) {
            switchScheduled = true;
            if (timer != null) {
                timer.startTimer(0.2f);
            }
        }
    }

    @Override
    public void timeTicked(OBTimer timer) {
        // The flag is cleared and the timer stopped, so the tick acts only once per scheduled
        // switch.
        switchScheduled = false;
        if (this.timer != null) {
            this.timer.stopTimer();
        }

        if (!onlyFinishSelf) {
            // The user counts as logged in here only if both the user ID and the session are
            // non-empty; otherwise the account screen is opened.
            if (!TextUtils.isEmpty(
                    AccountInfoManager.INSTANCE.getUserID())
                    && !TextUtils.isEmpty(AccountInfoManager
                    .INSTANCE.getUserSession())) {
                OBActivityHelper.showActivity(this, MainActivity.class,
                        null, 100,
                        110);
            } else {
                OBActivityHelper.showActivity(this,
                        AccountMainActivity.class, null,
                        100,
                        110);
            }
        }
        // The guide is always finished, whichever screen, if any, was opened.
        finish();
        overridePendingTransition(0, 0); //不使用切换动画
    }

    /* 适配器 */

    public class TopPagerAdapter extends PagerAdapterBase {
        /**
         * The empty third entry belongs to the blank exit page; this length sets the page count.
         */
        private final String[] titles = {
                "热门股票榜单", "外汇", "",
        };

        private final Context context;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //读出xml中的信息

        public TopPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Inflated without a parent and added at index 0, so each new page goes beneath the
            // pages already in the container.
            LinearLayout lSlash = (LinearLayout) inflater.inflate(R.layout.guide_layer_top_layout, null);
            TextView text = (TextView) lSlash.findViewById(R.id.guide_top_text);
            text.setText(titles[position]);

            container.addView(lSlash, 0);
            return lSlash;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The returned object is the inflated view itself, so it can be removed directly.
            container.removeView((LinearLayout) object);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public class BottomPagerAdapter extends PagerAdapterBase {

        /**
         * Its length sets the page count, so subtitles must have at least as many entries, because
         * both are read with the same position.
         */
        private final String[] titles = {
                "时下最热股票一网打尽", "支持查看外汇市场走势详情", "",
        };
        private final String[] subtitles = {
                "", "", ""
        };

        private final Context context;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //读出xml中的信息

        public BottomPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            RelativeLayout lSlash = (RelativeLayout) inflater.inflate(R.layout.guide_layer_bottom_layout, null);
            TextView text = (TextView) lSlash.findViewById(R.id.guide_bot_text);
            TextView subText = (TextView) lSlash.findViewById(R.id.guide_bot_text1);
            text.setText(titles[position]);
            subText.setText(subtitles[position]);

            container.addView(lSlash, 0);
            return lSlash;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    public class ImagePagerAdapter extends PagerAdapterBase {
        /**
         * The third image is the exit page that the touch listener treats as past the end.
         */
        private final int[] imageIds = {
                R.drawable.guide_mid_1,
                R.drawable.guide_mid_2,
                R.drawable.guidepage_no,
        };

        private final Context context;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  //读出xml中的信息

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(
                    R.layout.guide_layer_image_layout, null);

            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.guide_image);
            imageView.setImageResource(imageIds[position]);

            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }

        @Override
        public int getCount() {
            return imageIds.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        QLog.d("onKeyDown in Activity");

        // Back is always consumed when it is a valid key-up, so in the normal mode it does
        // nothing; only in only-finish-self mode does it close the guide.
        if (keyCode == KeyEvent.KEYCODE_BACK && isValidKeyUp(keyCode)) {
            if (onlyFinishSelf) {
                OBActivityHelper.closeActivity(this);
            }
            return true;
        }
        return false;
    }
}
