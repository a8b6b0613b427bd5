/*
 * Receives the converted audio file whose row was tapped.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.media.AudioData;

public interface ListAudioConvertedAdapterListener {
    void onClick(AudioData item);
}
