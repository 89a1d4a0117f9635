/*
 * Wraps RxJava 1 and RxBinding patterns: throttled click handling, one-shot delays, repeating
 * counters, a per-second countdown, and a background worker. Timers are built on Observable.timer
 * and Observable.interval, with results delivered on the Android main thread. The methods that
 * return a Subscription leave unsubscribing to the caller.
 */
package com.weltarix.recadascommunicator.utils;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 只能在主UI线程中使用
 *
 */

public class RxUtil {

    /**
     * 防抖，阻止连续点击操作
     */
    public static void onClick(View view, final OnClickListener listener) {
        // throttleFirst passes the first click and drops any further clicks within the next 500
        // ms. RxView sets the view's click listener, replacing any listener already there, and the
        // subscription is not returned, so the caller cannot cancel it.
        RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * 防抖，阻止连续点击操作
     */
    public static void onClick(View view, int milliseconds, final OnClickListener listener) {
        // Works like the 500 ms version but with a window the caller chooses; for example, 1000
        // lets one click through per second of tapping.
        RxView.clicks(view).throttleFirst(milliseconds, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    /**
     * 延时操作
     */

    public static void timer(int milliseconds, final RxTimerListener listener) {
        // onEnd fires once, from onCompleted, after the delay. subscribeOn(immediate) only
        // subscribes on the calling thread, while the delay itself runs on the timer's default
        // scheduler. Nothing is returned, so the delay cannot be cancelled.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                //上面要执行的代码  需要在哪个线程运行
                .subscribeOn(rx.schedulers.Schedulers.immediate())
                //下面处理结果的代码，需要在哪个线程中运行
                .observeOn( AndroidSchedulers.mainThread())
                //处理上面代码 返回的结果
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }
                });
    }

    /**
     * 计数器，每过一段时间触发一次回调，停止时须调用unsubscribe()取消订阅
     */

    public static Subscription counter(int milliseconds, final RxTimerListener listener) {

        // A period of zero or less returns null instead of a Subscription, so callers must check
        // for null before unsubscribing.
        if (milliseconds <= 0) {
            return null;
        }
        // The first tick comes after one full period, and each tick then calls onEnd on the main
        // thread until the caller unsubscribes.
        return Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                .onBackpressureBuffer(1000)//设置背压缓存值
                .onBackpressureDrop()
                //上面要执行的代码  需要在哪个线程运行
                .subscribeOn(rx.schedulers.Schedulers.immediate())
                //下面处理结果的代码，需要在哪个线程中运行
                .observeOn( AndroidSchedulers.mainThread())
                //处理上面代码 返回的结果
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                });
    }


    /**
     * 倒计时，每秒发出一次剩余秒数
     */

    public static Observable<Integer> countdown(final int timerCount) {
        // A negative count is treated as 0, which emits a single 0.
        int timeCount = timerCount;
        if (timeCount < 0) {
            timeCount = 0;
        }
        final int countTime = timeCount;
        // The Observable is lazy, so no countdown runs until the caller subscribes.
        return Observable.interval(1, TimeUnit.SECONDS)
                .onBackpressureBuffer(1000)//设置背压缓存值
                .onBackpressureDrop()
                //上面要执行的代码  需要在哪个线程运行
                .subscribeOn(rx.schedulers.Schedulers.immediate())
                //下面处理结果的代码，需要在哪个线程中运行
                .observeOn( AndroidSchedulers.mainThread())
                //处理上面代码 返回的结果
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(final Long aLong) {
                        // Tick n (0, 1, 2…) maps to the seconds remaining; for example,
                        // countdown(3) emits 3, 2, 1 and 0 at 1 s, 2 s, 3 s and 4 s, and
                        // take(timeCount + 1) then completes it after four values.
                        return countTime - aLong.intValue();
                    }
                })//会自动把当前事件的值，根据逻辑处理再返回给调用者。
                .take(timeCount + 1);

    }

    /**
     * rxjava异步work任务
     */
    public static Subscription startWorker(final RxWorkListener listener) {
        // onWorker runs on an io thread and its values arrive on the main thread, buffered if that
        // thread lags. An exception thrown by onWorker is printed and passed to onError.
        return Observable.create(new Action1<Emitter<Integer>>() {
            // Runs once per subscription on an io thread; onWorker must finish the emitter itself,
            // otherwise the listener's onCompleted never fires, and a null listener leaves the
            // stream open.
            @Override
            public void call(Emitter<Integer> iEmitter) {
                try {
                    if (listener != null) {
                        listener.onWorker(iEmitter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    iEmitter.onError(ex);
                }
            }
        }, Emitter.BackpressureMode.BUFFER)
                .observeOn( AndroidSchedulers.mainThread())//设定UI线程
                .subscribeOn(Schedulers.io())//设定后台线程
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (listener != null) {
                            listener.onNext(integer);
                        }
                    }
                });
    }


    /**
     * 订阅，延时操作
     */
    public static Subscription timerWithSub(int milliseconds, final RxTimerListener listener) {
        // Works like timer, but returns the Subscription, so unsubscribing before the delay ends
        // cancels onEnd.
        return Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                //上面要执行的代码  需要在哪个线程运行
                .subscribeOn(rx.schedulers.Schedulers.immediate())
                //下面处理结果的代码，需要在哪个线程中运行
                .observeOn( AndroidSchedulers.mainThread())
                //处理上面代码 返回的结果
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {

                    }
                });
    }

    /***********
     * ================================================回调接口===============================
     * *******************************/
    public interface RxWorkListener {
        /**
         * Receives the emitter on the io thread; it sends values with onNext and must finish with
         * onCompleted or onError.
         */
        void onWorker(Emitter<Integer> e);

        void onCompleted();

        void onError(Throwable e);

        void onNext(Integer integer);
    }

    /**
     * Used both for a single delay and for each counter tick.
     */
    public interface RxTimerListener {
        void onEnd();
    }

    public interface OnClickListener {
        void onClick();
    }
}
