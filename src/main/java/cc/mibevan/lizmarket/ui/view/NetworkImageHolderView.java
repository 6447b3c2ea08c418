/*
 * Banner page holder that loads a remote image string into a code-built ImageView per page,
 * delegating the loading to GlideUtil.
 */
package cc.mibevan.lizmarket.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cc.mibevan.lizmarket.utils.GlideUtil;

import com.bigkoo.convenientbanner.holder.Holder;

public class NetworkImageHolderView implements Holder<String> {

    private ImageView imageView;

    @Override
    public View createView(Context context) {
        //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
        imageView = new ImageView(context);
        // Keeps the view's bounds adjusted to the image's aspect ratio, while FIT_XY stretches the
        // image over whatever size results.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        // Runs for each page bind, so the same ImageView is reloaded with the string for the
        // current position.
        GlideUtil.load(context, data, imageView, null);
    }
}
