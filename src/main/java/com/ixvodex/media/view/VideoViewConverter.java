package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixvodex.media.entity.VideoItem;

/**
 * The converter's preview: the player with only play/pause and the seek bar.
 */
public class VideoViewConverter extends VideoViewExt {

    public VideoViewConverter(Context context, AttributeSet attrs) {
        super(context, attrs);
        ivCollapse.setVisibility(GONE);
        ivClose.setVisibility(GONE);
        ivFullScreen.setVisibility(GONE);
    }

    public void setVideoItem(VideoItem videoItem) {
        playPath(videoItem.getData(), 0);
    }
}
