/*
 * Shows the given quality levels as a single-choice list. When the user taps a row, its position
 * goes to the player view as the level index and the dialog hides. setVideoPlayerView must be
 * called before the first tap.
 */
package com.akamai.uimobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.akamai.media.VideoPlayerView;
import com.akamai.media.elements.QualityLevel;

import java.util.List;

/**
 * Lists the quality levels of the playing stream as single-choice items; a pick sets that level on
 * the video player view.
 */
public class QualityPickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    private final ListView levelsList;
    private VideoPlayerView videoPlayerView;

    public QualityPickerDialog(Context context) {
        super(context);
        levelsList = new ListView(context);
        levelsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        levelsList.setOnItemClickListener(this);
        setContentView(levelsList);
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    /**
     * Each row shows the level's toString. A row's position is the index later passed to
     * setQualityLevel, so the list must keep the order that index expects.
     */
    public void setQualityLevels(List<QualityLevel> qualityLevels) {
        levelsList.setAdapter(new ArrayAdapter<QualityLevel>(getContext(),
                android.R.layout.simple_list_item_single_choice, qualityLevels));
    }

    /**
     * Only marks the row as chosen; it does not change the playing quality.
     */
    public void setCheckedItem(int index) {
        levelsList.setItemChecked(index, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        videoPlayerView.setQualityLevel(position);
        // hide keeps the dialog and its list, so it can be shown again without being rebuilt.
        hide();
    }
}
