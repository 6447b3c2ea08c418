/*
 * Banner page holder that shows local drawable resources, one ImageView per page, stretched to
 * fill the page.
 */
package cc.mibevan.lizmarket.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;

public class LocalImageHolderView implements Holder<Integer> {
    private ImageView imageView;
    @Override
    public View createView(Context context) {
        // The ImageView made here is kept so UpdateUI can set its image, so createView must run
        // before UpdateUI.
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, Integer data) {
        // The data is a drawable resource id, set directly on the held ImageView.
        imageView.setImageResource(data);
    }
}
