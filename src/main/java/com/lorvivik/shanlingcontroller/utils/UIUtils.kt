/*
 * Small UI helpers for the player: a shared click debounce, two ways to show the play mode on an
 * icon, and an animated favourite toggle. The play-mode helpers read or advance the mode in
 * PlayQueueManager, map ids 0 to 3 to an icon and string, and toast only on change. collectMusic
 * swaps the icon at once and writes the new favourite state through SongLoader only when its pulse
 * animation ends.
 */
package com.lorvivik.shanlingcontroller.utils

import android.animation.Animator
import android.animation.ValueAnimator
import android.widget.ImageView
import android.widget.TextView

import com.lorvivik.shanlingcontroller.CustomApplication
import com.lorvivik.shanlingcontroller.R
import com.lorvivik.shanlingcontroller.bean.Music
import com.lorvivik.shanlingcontroller.music.player.SongLoader
import com.lorvivik.shanlingcontroller.music.player.playqueue.PlayQueueManager

object UIUtils {

    /**
     * Rejects a click within 500 ms of the last accepted one. Only accepted clicks update
     * lastClickTime, so with accepted clicks at t, t+300 is rejected and t+600 is accepted again.
     * Synchronized so two threads cannot both pass the check.
     */
    @Synchronized
    fun isFastClick(): Boolean {
        val current = System.currentTimeMillis()
        val timeD = current - lastClickTime
        if (timeD < 500) {
            return true
        }
        lastClickTime = current
        return false
    }

    /**
     * Time of the last accepted click in ms; starting at 0 lets the first call pass.
     */
    private var lastClickTime: Long = 0

    /**
     * With change true, the mode is advanced first and its name toasted; otherwise the stored mode
     * is only shown. Ids outside 0 to 3 match no branch, and any Throwable is swallowed.
     */
    fun updatePlayMode(view: ImageView, change: Boolean = false) {
        try {
            var playMode = PlayQueueManager.getPlayModeId()
            if (change) {
                playMode = PlayQueueManager.updatePlayMode()
            }

            when (playMode) {
                0 -> {
                    view.setImageResource(R.drawable.player_icon_order)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_in_order)
                    }
                }
                1 -> {
                    view.setImageResource(R.drawable.player_icon_single)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_repeat)
                        }
                }
                2 -> {
                    view.setImageResource(R.drawable.player_icon_shuffle)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_random)
                    }
                }
                3 -> {
                    view.setImageResource(R.drawable.player_icon_list_circulation)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_loop)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Same mapping as the overload above, but also writes the mode name into tipView on every
     * call. As change has a default but comes before tipView, callers omitting change must name
     * tipView.
     */
    fun updatePlayMode(view: ImageView, change: Boolean = false, tipView: TextView) {
        try {
            var playMode = PlayQueueManager.getPlayModeId()
            if (change) {
                playMode = PlayQueueManager.updatePlayMode()
            }

            when (playMode) {
                0 -> {
                    view.setImageResource(R.drawable.player_icon_order)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_in_order)
                    }
                    tipView.setText(R.string.play_mode_in_order)
                }
                1 -> {
                    view.setImageResource(R.drawable.player_icon_single)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_repeat)
                    }
                    tipView.setText(R.string.play_mode_repeat)
                }
                2 -> {
                    view.setImageResource(R.drawable.player_icon_shuffle)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_random)
                    }
                    tipView.setText(R.string.play_mode_random)
                }
                3 -> {
                    view.setImageResource(R.drawable.player_icon_list_circulation)
                    if (change) {
                        ToastUtils.showToast(CustomApplication.getInstance(), R.string.play_mode_loop)
                    }
                    tipView.setText(R.string.play_mode_loop)
                }
            }
        } catch (e: Throwable) {
        }
    }

    fun collectMusic(view: ImageView, music: Music?) {
        if (music != null) {
            // The icon is chosen from the state before the toggle: a song not yet loved gets the
            // selected icon. A null music skips this but still animates.
            view.setImageResource(if (!music.isLove) R.drawable.player_icon_collect_selected else R.drawable.details_icon_collect)
        }
        // Scales the icon to 1.3, then 0.8, then back to 1 over 600 ms.
        val anim = ValueAnimator.ofFloat(1f, 1.3f, 0.8f, 1f)
        anim.duration = 600
        anim.addUpdateListener { it ->
            view.scaleX = it.animatedValue as Float
            view.scaleY = it.animatedValue as Float
        }
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Stores what updateFavoriteSong returns as the new isLove. With a null music the
                // safe-call assignment is skipped and updateFavoriteSong is not called.
                music?.isLove = SongLoader.updateFavoriteSong(music)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
        anim.start()
    }

}
