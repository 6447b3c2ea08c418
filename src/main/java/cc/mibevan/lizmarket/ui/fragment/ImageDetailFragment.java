/*
 * Shows one image full screen with pinch zoom, and lets the user save it to the phone's album.
 * newInstance puts the URL in the arguments bundle, onCreate reads it back, onCreateView attaches
 * the zoom handler and its tap and long-press listeners, and onActivityCreated starts loading the
 * image. A tap on the photo closes the host activity. A long press opens a one-entry list dialog
 * whose entry fetches the bitmap again and saves it.
 */
package cc.mibevan.lizmarket.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.ui.dialog.DialogBuilder;
import cc.mibevan.lizmarket.utils.DateUtil;
import cc.mibevan.lizmarket.utils.FileUtil;
import cc.mibevan.lizmarket.utils.GlideUtil;
import cc.mibevan.lizmarket.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Simple fragment that loades an imageView
 */
public class ImageDetailFragment extends Fragment {
    /**
     * Read from the arguments in onCreate; null when the fragment was created without arguments.
     */
    private String imageUrl;
    private ImageView imageView;
    private ProgressBar progressBar;
    private PhotoViewAttacher photoAttacher;
    private Context context;

    /**
     * The URL is kept in the arguments bundle under "url", which onCreate reads back, so it is
     * still available when Android recreates the fragment.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("url", imageUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageUrl = getArguments() != null ? getArguments().getString("url") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        context = getContext();
        imageView =  (ImageView) v.findViewById(R.id.idf_image);
        // The attacher adds zoom and pan to the ImageView and delivers the tap and long-press
        // events registered below.
        photoAttacher=new PhotoViewAttacher(imageView);
        photoAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View arg0, float arg1, float arg2) {
                getActivity().finish();
            }
            @Override
            public void onOutsidePhotoTap() {

            }
        });
        progressBar = (ProgressBar) v.findViewById(R.id.loading);


        photoAttacher.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //长按保存图片
                List<String> list= new ArrayList<>();
                list.add(getString(R.string.str_save_into_phone));

                // The dialog is kept in a field so the save callback can dismiss it once the save
                // finishes.
                dialog = DialogBuilder.createListDialog(context, list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0://保存图片至相册
                                // Glide fetches the image again as a Bitmap. The file is named
                                // from DateUtil.timeStamp() plus ".JPEG", and the toast and dialog
                                // dismissal happen only after the bitmap is ready.
                                SimpleTarget<Bitmap> simpleTarget=new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        saveToAlbum(resource,transition);
                                    }

                                    public void saveToAlbum(Bitmap resource, Transition<? super Bitmap> transition) {
                                        FileUtil.saveBitmap(context,resource, DateUtil.timeStamp()+".JPEG");
                                        ToastUtil.showCenter(context,"保存至相册");
                                        dialog.dismiss();
                                    }
                                };
                                Glide.with(getContext()).asBitmap().load(imageUrl).into(simpleTarget);
                                break;
                            default:
                                break;
                        }

                    }
                });

                dialog.show();
                // Returning false reports the long press as unconsumed.
                return false;
            }
        });
        return v;
    }
    Dialog dialog;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //加载图片
        GlideUtil.load(this, imageUrl, imageView,null);
    }

}
