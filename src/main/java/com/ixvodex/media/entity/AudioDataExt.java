package com.ixvodex.media.entity;

import com.ixvodex.media.media.AudioData;

/**
 * A song with a check mark, for lists the user selects rows in.
 */
public class AudioDataExt {
    private final AudioData audioData;
    private boolean checked;

    public AudioDataExt(AudioData audioData, boolean checked) {
        this.audioData = audioData;
        this.checked = checked;
    }

    public AudioData getAudioData() {
        return audioData;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
