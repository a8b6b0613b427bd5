/*
 * Receives the adapter position of the tapped video row.
 */
package com.ixvodex.media.adapter;

public interface VideoAdapterListener {
    void onClick(int position);
}
