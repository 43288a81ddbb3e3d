/*
 * Operations the image flow needs from its host Activity: launching screens, cropping, and
 * finishing.
 */
package com.fenlenia.lsplat.lsbtvapp.utils.photo;

import android.content.Intent;
import android.net.Uri;

public interface ContextResultCallback {

    void startForResult(Intent intent, int requestCode);

    void toCrop(Uri uri, int requestCode);

    void canFinishTools();

}
