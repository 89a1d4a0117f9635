/*
 * Shows a splash image chosen by the app's language setting. One second later it slowly enlarges
 * the image. When the animation ends, it opens MainActivity and closes itself with a fade. If
 * setting up the animation throws, it waits another second and moves on without the animation.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.utils.LanguageUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AppSplashActivity extends RxBaseActivity {

    @BindView(R.id.splash_image)
    ImageView mSplashImage;

    /**
     * The animation length, in milliseconds.
     */
    private static final int ANIMATION_TIME = 2000;
    /**
     * The image grows to 1.13 times its size, which is 13 percent larger on both axes.
     */
    private static final float SCALE_END = 1.13F;


    private void startAnim() {
        try {
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(mSplashImage, "scaleX", 1.0f, SCALE_END);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(mSplashImage, "scaleY", 1.0f, SCALE_END);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(ANIMATION_TIME).play(animatorX).with(animatorY);
            // The listener is added right after start, and it still receives the end event because
            // the animation runs for about two seconds.
            animatorSet.start();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    checkFinish();
                }
            });
        } catch (Exception e) {
            // 如果初始化或者加载图片过程出现异常，直接跳转到下一个界面
            if (mSplashImage != null) {
                // This fallback still goes on to MainActivity after 1000 ms, so a failed animation
                // does not leave the user stuck on the splash screen.
                mSplashImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkFinish();
                    }
                }, 1000);
            }
        }
    }

    public void checkFinish() {
        // finish is called after startActivity so that pressing Back in MainActivity does not
        // return here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        // The fade replaces the default transition and must be called right after finish to take
        // effect.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }


    @Override
    public void initToolBar() {
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Locale locale = LanguageUtil.getLanguageSetting(this);
        // Only the language codes are compared, so any Chinese locale, simplified or not, gets the
        // Chinese image, and every other language gets the English one.
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
            mSplashImage.setImageResource(R.mipmap.loading);
        } else {
            mSplashImage.setImageResource(R.mipmap.loading_english);
        }
        // The timer emits once after 1000 ms. observeOn moves that emission to the main thread,
        // where the view is animated.
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                startAnim();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
