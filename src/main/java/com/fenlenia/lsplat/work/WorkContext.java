package com.fenlenia.lsplat.work;

/**
 * Which app this build is. 2 is this app: with it PayActivity sends the PayPal order key that the
 * current cloud purchase sends as well (CloudServiceViewModel's PayPal page).
 */
public class WorkContext {
    public static final int CONTEXT_APP = 2;
}
