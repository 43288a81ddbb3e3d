package com.fenlenia.lsplat.player;

/**
 * A view whose windows play through a player manager.
 */
interface IPlayerManager {
    HsPlayerManager getPlayerManager();
}
