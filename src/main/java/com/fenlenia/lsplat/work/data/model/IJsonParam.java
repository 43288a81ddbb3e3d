package com.fenlenia.lsplat.work.data.model;

/**
 * A settings part that writes itself back as the JSON the device reads.
 */
public interface IJsonParam {

    Object toJson();
}
