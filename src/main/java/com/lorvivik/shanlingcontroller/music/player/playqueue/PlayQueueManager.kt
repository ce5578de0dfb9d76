/*
 * Keeps the current play mode as an index from 0 to 3, steps it forward, saves each change to
 * preferences and posts an event so listeners can refresh. getPlayModeId reloads the index from
 * preferences, so call it before getPlayMode, which reads only the cached index.
 */
package com.lorvivik.shanlingcontroller.music.player.playqueue

import com.lorvivik.shanlingcontroller.CustomApplication
import com.lorvivik.shanlingcontroller.R
import com.lorvivik.shanlingcontroller.bean.EventCenter
import com.lorvivik.shanlingcontroller.music.event.PlayModeEvent
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil
import org.greenrobot.eventbus.EventBus

object PlayQueueManager{

    const val PLAY_MODE_OREDE = 0
    const val PLAY_MODE_REPEAT = 1
    const val PLAY_MODE_RANDOM = 2
    const val PLAY_MODE_LOOP = 3

    /**
     * Labels are in the same order as the mode constants, so a mode id is also the index of its
     * label.
     */
    private val playingMode = arrayOf(
            R.string.play_mode_in_order,
            R.string.play_mode_repeat,
            R.string.play_mode_random,
            R.string.play_mode_loop
    )

    private var playingModeId = 0

    fun updatePlayMode():Int{
        // Steps through the four modes in turn; from 3 the increment gives 4, and the remainder
        // wraps it back to 0.
        playingModeId = (++playingModeId) % 4
        PreferenceUtil.getInstance(CustomApplication.getInstance()).setPlayMode(playingModeId)
        EventBus.getDefault().post(EventCenter(8, PlayModeEvent()))
        return playingModeId
    }

    fun getPlayModeId():Int{
        playingModeId = PreferenceUtil.getInstance(CustomApplication.getInstance()).getPlayMode()
        return playingModeId
    }

    fun getPlayMode():String{
        return CustomApplication.getInstance().getString(playingMode[playingModeId])
    }
}
