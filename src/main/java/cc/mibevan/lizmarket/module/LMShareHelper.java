/*
 * Renders share posters off screen. Each method inflates a share layout without a parent, fills in
 * an image, a QR code, a title and a price, sizes the view to 750 by 1280 through
 * ViewUtil.layoutView, and draws it into a new Bitmap. The product and group buy variants differ
 * only in the layout they inflate. The plain variants build the QR code from text, while the mini
 * program variants take a ready QR bitmap plus a background image. All the work runs synchronously
 * on the caller's thread.
 */
package cc.mibevan.lizmarket.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.utils.BitmapUtil;
import cc.mibevan.lizmarket.utils.QRCodeUtil;
import cc.mibevan.lizmarket.utils.ViewUtil;

/**
 * Describe : app share info
 */
public class LMShareHelper {

    /**
     * create product share bitmap synchronously
     *
     * @return bitmap
     */
    public static Bitmap createProductShareBitmapSync(Context context, Bitmap productBmp, String title, String price, String codeContent) {
        //initialize data
        View shareProductView = LayoutInflater.from(context).inflate(R.layout.layout_share_product_new, null);
        // These lookups need the inflated layout to contain all four ids; a missing id returns
        // null and the setters below fail.
        ImageView share_product_icon_img = (ImageView) shareProductView.findViewById(R.id.share_product_icon_img);
        ImageView share_product_qrcode_img = (ImageView) shareProductView.findViewById(R.id.share_product_qrcode_img);
        TextView share_product_name_txt = (TextView) shareProductView.findViewById(R.id.share_product_name_txt);
        TextView share_product_price_txt = (TextView) shareProductView.findViewById(R.id.share_product_price_txt);

        share_product_name_txt.setText(title);
        share_product_price_txt.setText(price);
        // The QR code is generated from codeContent at 173 by 173; how it sits within the 750 by
        // 1280 poster is set by the layout.
        share_product_qrcode_img.setImageBitmap(QRCodeUtil.createQRCodeBitmap(codeContent, 173, 173));
        // The product bitmap is set unchanged and stays referenced by the view while the poster is
        // drawn.
        share_product_icon_img.setImageBitmap(productBmp);

        //layout
        ViewUtil.layoutView(shareProductView, 750, 1280);
        //create bitmap
        return BitmapUtil.createBitmapByView(shareProductView);
    }

    /**
     * create mini program share bitmap synchronously
     *
     * @return bitmap
     */
    public static Bitmap createMiniProgramShareBitmapSync(Context context, Bitmap backgroundBmp, Bitmap qrcode, String title, String price) {
        //initialize data
        View shareProductView = LayoutInflater.from(context).inflate(R.layout.layout_share_product_new, null);
        // Same layout and ids as the product poster; only the image sources differ.
        ImageView share_product_icon_img = (ImageView) shareProductView.findViewById(R.id.share_product_icon_img);
        ImageView share_product_qrcode_img = (ImageView) shareProductView.findViewById(R.id.share_product_qrcode_img);
        TextView share_product_name_txt = (TextView) shareProductView.findViewById(R.id.share_product_name_txt);
        TextView share_product_price_txt = (TextView) shareProductView.findViewById(R.id.share_product_price_txt);

        share_product_name_txt.setText(title);
        share_product_price_txt.setText(price);
        // The QR bitmap comes from the caller, so no size is imposed here and the ImageView in the
        // layout decides how it fits.
        share_product_qrcode_img.setImageBitmap(qrcode);
        // The background image fills the slot that holds the product image in the product poster.
        share_product_icon_img.setImageBitmap(backgroundBmp);

        //layout
        ViewUtil.layoutView(shareProductView, 750, 1280);
        //create bitmap
        return BitmapUtil.createBitmapByView(shareProductView);
    }

    /**
     * create group buy product share bitmap synchronously
     *
     * @return bitmap
     */
    public static Bitmap createGroupBuyProductShareBitmapSync(Context context, Bitmap productBmp, String title, String price, String codeContent) {
        //initialize data
        View shareProductView = LayoutInflater.from(context).inflate(R.layout.layout_share_group_buy_product, null);
        // The group buy layout must expose the same four ids as the product layout for these
        // lookups to succeed.
        ImageView share_product_icon_img = (ImageView) shareProductView.findViewById(R.id.share_product_icon_img);
        ImageView share_product_qrcode_img = (ImageView) shareProductView.findViewById(R.id.share_product_qrcode_img);
        TextView share_product_name_txt = (TextView) shareProductView.findViewById(R.id.share_product_name_txt);
        TextView share_product_price_txt = (TextView) shareProductView.findViewById(R.id.share_product_price_txt);

        share_product_name_txt.setText(title);
        share_product_price_txt.setText(price);
        // The QR code is generated the same way as in the product poster, 173 by 173 from
        // codeContent.
        share_product_qrcode_img.setImageBitmap(QRCodeUtil.createQRCodeBitmap(codeContent, 173, 173));
        share_product_icon_img.setImageBitmap(productBmp);

        //layout
        ViewUtil.layoutView(shareProductView, 750, 1280);
        //create bitmap
        return BitmapUtil.createBitmapByView(shareProductView);
    }

    /**
     * create mini program group buy share bitmap synchronously
     *
     * @return bitmap
     */
    public static Bitmap createMiniProgramGroupBuyShareBitmapSync(Context context, Bitmap backgroundBmp, Bitmap qrcode, String title, String price) {
        //initialize data
        View shareProductView = LayoutInflater.from(context).inflate(R.layout.layout_share_group_buy_product, null);
        // Same group buy layout as above, filled with caller-supplied images instead of a
        // generated QR code.
        ImageView share_product_icon_img = (ImageView) shareProductView.findViewById(R.id.share_product_icon_img);
        ImageView share_product_qrcode_img = (ImageView) shareProductView.findViewById(R.id.share_product_qrcode_img);
        TextView share_product_name_txt = (TextView) shareProductView.findViewById(R.id.share_product_name_txt);
        TextView share_product_price_txt = (TextView) shareProductView.findViewById(R.id.share_product_price_txt);

        share_product_name_txt.setText(title);
        share_product_price_txt.setText(price);
        // The caller's QR bitmap is used as given, with no size set here.
        share_product_qrcode_img.setImageBitmap(qrcode);
        share_product_icon_img.setImageBitmap(backgroundBmp);

        //layout
        ViewUtil.layoutView(shareProductView, 750, 1280);
        //create bitmap
        return BitmapUtil.createBitmapByView(shareProductView);
    }
}
