/*
 * Backs a grid of image upload tiles. Each UploadImageBean carries a file path, a cached Bitmap
 * and an upload state. getView decodes a real file once, caches it on the bean and starts the
 * upload when the tile is still in its default state. Beans whose path equals the default image
 * marker are shown as empty add tiles, or hidden at position maxCount. addData and deleteData
 * change the shared list and then redraw.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cc.mibevan.lizmarket.R;
import cc.mibevan.lizmarket.bean.UploadImageBean;
import cc.mibevan.lizmarket.ui.widgets.UploadImageView;

import java.util.ArrayList;

public class UploadImageAdapter extends BaseAdapter {

    /**
     * Public and returned directly by getList, so callers share this list with the adapter.
     */
    public ArrayList<UploadImageBean> mList = null;

    private Context context;

    /**
     * Used both as the position at which a placeholder tile is hidden and as the limit shown on
     * add tiles.
     */
    private int maxCount;

    public UploadImageAdapter(Context context,ArrayList<UploadImageBean> list,int max) {
        this.context = context;
        this.mList = list;
        this.maxCount = max;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UploadImageBean getItem(int position) {
        return mList.get(position);
    }

    public ArrayList<UploadImageBean> getList() {
        return mList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addData(UploadImageBean data) {
        if (mList != null) {
            // Inserts at index 0, so the newest image appears first and the earlier entries move
            // down one place.
            mList.add(0, data);
            notifyDataSetChanged();
        }
    }

    public void deleteData(int i) {
        if (mList != null) {
            mList.remove(i);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder2 viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.upload_image_adapter, null);
            viewHolder.imageView = (UploadImageView) convertView.findViewById(R.id.upload_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder2) convertView.getTag();
        }
        UploadImageBean data = mList.get(position);
        viewHolder.imageView.setState(data.state);
        viewHolder.imageView.setVisibility(View.VISIBLE);
        // Decodes from disk only while no bitmap is cached. After that the cached bitmap is
        // reused, so scrolling does not decode the file again.
        if (!data.fileUrl.equals(UploadImageView.defualtimg)) {
            if(data.bitmap == null){
                Bitmap bm = BitmapFactory.decodeFile(data.fileUrl);
                viewHolder.imageView.main_img.setImageBitmap(bm);
                if(bm != null) {
                    data.bitmap = bm;
                    // setState above copied the bean's state, so the upload starts only for a bean
                    // still in the default state. Marking it uploading on the bean stops a second
                    // upload when the row is bound again.
                    if (viewHolder.imageView.state == UploadImageView.defult) {
                        data.state = UploadImageView.uploading;
                        viewHolder.imageView.setState(UploadImageView.uploading);
                        viewHolder.imageView.uploadImg(data.fileUrl);
                    }
                }
            }else{
                viewHolder.imageView.main_img.setImageBitmap(data.bitmap);
            }
        } else {
            // For example, with maxCount 9, a placeholder at position 9 is hidden.
            if(position == maxCount){
                viewHolder.imageView.setVisibility(View.GONE);
            }else{
                if (data.fileUrl.equals(UploadImageView.defualtimg)) {
                    viewHolder.imageView.setState(UploadImageView.defult);
                    data.state = UploadImageView.defult;
                    viewHolder.imageView.setMaxCountTv(maxCount);
                }
            }
        }

        // Set again on every bind, so a recycled view deletes the position it currently shows.
        viewHolder.imageView.close_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData(position);
            }
        });

        return convertView;
    }

    class ViewHolder2{
        public UploadImageView imageView;

    }
}
