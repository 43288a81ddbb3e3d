/*
 * Declares an empty interface, so implementers need provide no methods.
 */
package com.fenlenia.lsplat.own.api;

public interface UserApiService {
}
