/*
 * Callbacks for a trash icon: its image changing, and the start and end of its fade animations.
 */
package com.ixvodex.media.floating;

public interface TrashViewListener {
    void onUpdateActionTrashIcon();

    void onTrashAnimationStarted(int animationDesired);

    void onTrashAnimationEnd(int trashViewAnimation);
}
