package com.taltator.ibpct.model.room.dao;

/**
 * The database's accessor for recorded alarm tones. Nothing in the program reads or writes them
 * through it, so it declares no queries and owns no table.
 */
public interface AudioMicRecordDao {
}
