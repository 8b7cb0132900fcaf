/*
 * Fades views in and out with AlphaAnimation and counts numbers up in a TextView with
 * ValueAnimator. setHideAnimation and setShowAnimation each keep a single animation in a field, so
 * a new fade of one kind cancels the running fade of that kind, even on another view. The image,
 * splash and number animations are new objects on every call and run side by side. A hidden view
 * ends INVISIBLE, and a shown view turns VISIBLE at the start.
 */
package cn.nornevo.target.utils

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

object AnimationUtils {

    private var mHideAnimation: AlphaAnimation? = null
    private var mShowAnimation: AlphaAnimation? = null

    /**
     * 设置渐隐渐出的动画效果
     *
     * @param view       view
     * @param duration 动画效果显示的时间
     */
    fun setHideAnimation(view: View?, duration: Int) {
        // A null view or a negative duration does nothing; a duration of 0 is allowed.
        if (null == view) {
            return
        }
        if (duration < 0) {
            return
        }
        // One animation object is shared by all views, so starting a new fade cancels the previous
        // one.
        if (mHideAnimation != null) {
            mHideAnimation!!.cancel()
        }
        mHideAnimation = AlphaAnimation(1.0f, 0.0f)
        mHideAnimation!!.duration = duration.toLong()
        mHideAnimation!!.fillAfter = true// 动画最后的画面是否保持
        mHideAnimation!!.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // INVISIBLE keeps the view's layout space, and fillAfter keeps it at alpha 0 until
                // then.
                view.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        view.startAnimation(mHideAnimation)
    }

    fun setShowAnimation(view: View?, duration: Int) {
        if (null == view) {
            return
        }
        if (duration < 0) {
            return
        }
        // As with hiding, starting a second fade-in cancels the first one wherever it runs.
        if (mShowAnimation != null) {
            mShowAnimation!!.cancel()
        }
        mShowAnimation = AlphaAnimation(0.0f, 1.0f)
        mShowAnimation!!.duration = duration.toLong()
        // fillAfter keeps the view at full alpha after the end, which matches the VISIBLE set at
        // the start.
        mShowAnimation!!.fillAfter = true
        mShowAnimation!!.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
            }

            override fun onAnimationStart(animation: Animation) {
                // The view is made visible at the start, otherwise the fade-in would not be seen.
                view.visibility = View.VISIBLE
            }
        })
        view.startAnimation(mShowAnimation)
    }

    /**
     * 图片淡入，在设置新图片前调用
     */
    fun showImageBitmapWithAnimation(imageView: ImageView, duration: Int) {
        // There is no fillAfter, so after the fade the image draws at its own alpha.
        val animation = AlphaAnimation(0.0f, 1.0f)
        animation.duration = duration.toLong()
        imageView.startAnimation(animation)
    }

    /**
     * 启动页的文字逐个淡入
     */
    fun showSplashAnimation(views: List<View>, duration: Int) {
        // Every view gets its own animation with the same duration, and all of them start together
        // in this loop.
        for (view in views) {
            val animation = AlphaAnimation(0.0f, 1.0f)
            animation.duration = duration.toLong()
            view.startAnimation(animation)
        }
    }

    /**
     * 数字从0增长到number
     */
    fun startSetTextAnimationWithNumber(textView: TextView, number: Int) {
        startNumberAnimation(textView, number, "")
    }

    /**
     * 百分比从0增长到percent，带%号
     */
    fun startSetTextAnimationWithNumberAndPer(textView: TextView, percent: Int) {
        startNumberAnimation(textView, percent, "%")
    }

    private fun startNumberAnimation(textView: TextView, number: Int, suffix: String) {
        // ofInt animates whole numbers, so 75 with the suffix "%" shows 0%, 1% and so on up to 75%
        // over 1000 ms; a negative number counts down from 0.
        val animator = ValueAnimator.ofInt(0, number)
        animator.duration = 1000
        animator.addUpdateListener { textView.text = "${it.animatedValue}$suffix" }
        animator.start()
    }
}
