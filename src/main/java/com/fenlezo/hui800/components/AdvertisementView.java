/*
 * Shows advertisement pages in a ViewPager and, once started, flips them on a timer. A
 * single-thread scheduler runs CircleTask every mSwitchInterval milliseconds; it advances the
 * shared mCurrentIndex and messages ScheduleHandler, which moves the pager on the thread that
 * built the view. Manual swipes reach AdPagerChangeListener, which writes the chosen page back
 * into mCurrentIndex and forwards it to the OnPageSelectedListener. Callers set the adapter and
 * any interval before startCircleView, and end the timer with stopCircleView.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenlezo.hui800.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告条数自定义View
 * 
 */
public class AdvertisementView extends LinearLayout {
    // adapter
    private PagerAdapter mPageAdapter;
    // 切换间隔
    private int mSwitchInterval = DEFAULT_SWITCH_INTERVAL;
    // 定义Pager表视图
    private ViewPager mViewPager;
    // 定时调度执行服务
    private ScheduledExecutorService mScheduleService;
    // 定时调度处理更新标签
    private Handler mScheduleHandler;
    // 当前显示页
    private AtomicInteger mCurrentIndex = new AtomicInteger(0);
    // 默认切换间隔
    private static final int DEFAULT_SWITCH_INTERVAL = 1000 * 3;
    // page切换监听
    private OnPageSelectedListener mSelectedListener;

    public AdvertisementView(Context context) {
        super(context);
        init();
    }

    public AdvertisementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_advertisement, this);
        mViewPager = (ViewPager) findViewById(R.id.vp_ad_view_pager);
        // The no-argument Handler binds to the looper of the constructing thread, normally the UI
        // thread, so pager moves requested by the timer thread run there.
        mScheduleHandler = new ScheduleHandler();
    }

    /**
     * 具体的广告投放
     * 
     * @param pageAdapter 广告 适配器
     */
    public void setPageAdapter(PagerAdapter pageAdapter) {
        // The pager starts at whatever mCurrentIndex holds, so setting an adapter again keeps the
        // last shown position.
        this.mPageAdapter = pageAdapter;
        mViewPager.setAdapter(mPageAdapter);
        // 设置起始index
        mViewPager.setCurrentItem(mCurrentIndex.get());
        // 设置page切换监听器
        mViewPager.setOnPageChangeListener(new AdPagerChangeListener());
    }

    /**
     * 开始广告图片轮播
     */
    public void startCircleView() {
        // 创建单线程执行服务实例
        mScheduleService = Executors.newSingleThreadScheduledExecutor();
        // 开始执行定时任务，每间隔switchInterval执行一次
        mScheduleService.scheduleAtFixedRate(new CircleTask(), mSwitchInterval, mSwitchInterval, TimeUnit.MILLISECONDS);
    }

    /**
     * 停止广告图片的显示
     */
    public void stopCircleView() {
        // shutdown stops further periodic runs of CircleTask, and the check skips a timer that was
        // never started or is already stopped; a later startCircleView builds a fresh executor.
        if (mScheduleService != null && !mScheduleService.isShutdown()) {
            mScheduleService.shutdown();
        }
    }

    /**
     * 广告图片切换间隔
     * 
     * @param intervalMillSeconds 毫秒数
     */
    public void setSwitchInterval(int intervalMillSeconds) {
        // Read only when startCircleView schedules the task, so a change takes effect on the next
        // start.
        this.mSwitchInterval = intervalMillSeconds;
    }

    /**
     * Page切换Listener
     */
    private final class AdPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recording the swiped-to page lets the next timer tick advance from it rather than
            // from the timer's own count.
            mCurrentIndex.set(position);
            // 回调接口
            mSelectedListener.pageSelected(position);
        }
    }

    /**
     * 定时任务，该任务为播放不同广告页面
     */
    private final class CircleTask implements Runnable {
        @Override
        public void run() {
            // Runs on the scheduler thread and needs mPageAdapter already set. The old value is
            // compared before incrementing: with 3 pages the index goes 0, 1, 2, 3, and the tick
            // that reads 3 resets it to 0.
            if (mCurrentIndex.getAndIncrement() == mPageAdapter.getCount()) {
                mCurrentIndex.set(0);
            }
            // The pager is only touched on the UI thread, so the move is handed to
            // ScheduleHandler.
            mScheduleHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 定时任务处理Handler
     */
    private final class ScheduleHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mViewPager != null) {
                // The index is read when the message is handled, so a swipe between the tick and
                // this message decides the page.
                mViewPager.setCurrentItem(mCurrentIndex.get());
            }
        }
    }

    /**
     * 定义page选中监听接口
     */
    public interface OnPageSelectedListener {
        void pageSelected(int position);
    }

    /**
     * 设置page选中监听器
     * 
     * @param selectedListener
     */
    public void setOnSelectedListener(OnPageSelectedListener selectedListener) {
        this.mSelectedListener = selectedListener;
    }

}
