package com.ixvodex.media.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixvodex.media.service.IMediaPlaybackService
import com.ixvodex.media.service.MusicUtils
import com.ixvodex.media.setting.model.Setting

/**
 * A page that works on the settings row and the playback service; both are set in onCreate, so
 * they are there by onViewCreated.
 */
open class BaseFragment : Fragment() {
    var setting: Setting? = null
    var mService: IMediaPlaybackService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setting = Setting.getInstance(null)
        mService = MusicUtils.sService
    }
}
