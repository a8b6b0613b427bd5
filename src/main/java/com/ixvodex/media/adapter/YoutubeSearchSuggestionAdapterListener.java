/*
 * One-method callback that passes a chosen keyword string to its receiver.
 */
package com.ixvodex.media.adapter;

public interface YoutubeSearchSuggestionAdapterListener {
    void onClick(String keyword);
}
