/*
 * Message posted on EventBus to BaseActivity subscribers. It carries an action string that
 * receivers compare with equals, and a player state only when built with the two-argument
 * constructor; otherwise getPlayerState returns null.
 */
package com.huyanh.base.util;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

public class EventBusEvent {
    private final String action;
    private PlayerConstants.PlayerState playerState;

    public EventBusEvent(String action) {
        this.action = action;
    }

    public EventBusEvent(String action, PlayerConstants.PlayerState playerState) {
        this.action = action;
        this.playerState = playerState;
    }

    public String getAction() {
        return action;
    }

    public PlayerConstants.PlayerState getPlayerState() {
        return playerState;
    }
}
