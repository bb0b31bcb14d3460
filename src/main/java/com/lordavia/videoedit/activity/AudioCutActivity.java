/*
 * Inflates the audio-cut layout as the screen's content; the screen has no other logic or state.
 */
package com.lordavia.videoedit.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lordavia.shortvideoeditor.R;

/**
 * 音频截取
 */
public class AudioCutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cut);
    }
}
