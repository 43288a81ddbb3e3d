package com.fenlenia.lsplat;

import androidx.lifecycle.ViewModel;

/**
 * Base of the app's view models. Their requests go out through AppCoreIml.exec and their replies
 * come back to the BaseLiveData they hold.
 */
public class BaseViewModel extends ViewModel {
}
