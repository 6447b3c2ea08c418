/*
 * Holds an image as a Bitmap, its remote file URL and an int state, all as public fields set
 * directly by callers.
 */
package cc.mibevan.lizmarket.bean;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;

public class UploadImageBean {

    /**
     * 本地资源图片
     */
    @SerializedName("bitmap")
    public Bitmap bitmap;

    /**
     * 上传后的图片url
     */
    @SerializedName("fileUrl")
    public String fileUrl;

    @SerializedName("state")
    public int state;
}
