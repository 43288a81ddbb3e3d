package com.fenlenia.lsplat.own;

/**
 * The outcome of one HTTP call: a result code (0 when the call went through, else one of the
 * 1000x transport codes) and the body or error text.
 */
interface HttpResult<T> {

    int resultCode();

    T getResult();
}
