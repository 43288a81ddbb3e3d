package com.fenlenia.lsplat.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The players of a screen: one player hash per window (0 for an empty window) and the players by hash.
 */
public class PlayListItem {
    private final Map<Integer, PlayerIml> playerMap = new HashMap<>();
    private final List<Integer> playerHashList = new ArrayList<>();

    Map<Integer, PlayerIml> getPlayerMap() {
        return playerMap;
    }

    public List<Integer> getPlayerHashList() {
        return playerHashList;
    }
}
