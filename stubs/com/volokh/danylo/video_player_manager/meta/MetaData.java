// Replacement for the video player manager library: what the list hands to the player manager
// about the item that is to play.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}
