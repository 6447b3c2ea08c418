/*
 * Callback that receives the Bitmap once an image has been created.
 */
package cc.mibevan.lizmarket.interfaces;

import android.graphics.Bitmap;

public interface OnCreateImageListener {

    void onCreateImage(Bitmap bitmap);
}
