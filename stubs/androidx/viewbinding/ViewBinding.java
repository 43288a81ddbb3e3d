// Stand-in for androidx.viewbinding.ViewBinding (the view-binding runtime, which Maven Central does not serve):
// the interface the image cropper's generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
