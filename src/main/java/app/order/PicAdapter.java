/*
 * Shows a list of pictures given as path strings, each loaded by Glide as a square, center-cropped
 * image with corners rounded to a 10 px radius. A string starting with / is a local file. It is
 * loaded through a content Uri when StorageCompat.useContentUri() is true and by its path
 * otherwise. Any other string is a name appended to a remote image base address. The square's edge
 * is imageSize; while that is 0, a bind waits for its row container to lay out and uses the
 * container's width. Delete taps pass the row position to the listener.
 */
package app.order;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.util.StorageCompat;
import app.media.util.UriUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.galbebex.myapplication.R;

import java.util.ArrayList;

public class PicAdapter extends RecyclerView.Adapter<PicAdapter.PicViewHolder> {
    public PicClickListener listener;
    /**
     * Edge in pixels of the square each image is resized to. It starts at 0, meaning unknown, and
     * the first row to lay out sets it from its container's width.
     */
    public int imageSize = 0;
    public ArrayList<String> paths;
    public Context context;
    public static class PicViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView deleteButton;
        public RelativeLayout container;
        public PicViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.img);
            deleteButton = view.findViewById(R.id.del_pic);
            container = view.findViewById(R.id.rela);
        }
    }
    public PicAdapter(ArrayList<String> paths,int imageSize,Context context) {
        // The list is stored by reference, not copied, so the caller and this adapter share it.
        this.paths = paths;
        this.context = context;
    }

    // 图片删除
    public interface PicClickListener {
        void onClick(View v, int position);
    }

    @Override
    public PicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pic_person_list, parent, false);
        return new PicViewHolder(holderView);
    }
    public void setListener(PicClickListener listener) {
        this.listener = listener;
    }
    /**
     * Swaps the list and redraws all rows.
     */
    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(PicViewHolder holder, int position) {

        try {
            if(imageSize!=0){
                // 非本地路径的图片从远程存储加载
                if(!paths.get(position).substring(0,1).equals("/")){
                    System.out.println("eeeessssaaa");
                    RoundedCorners roundedCorners= new RoundedCorners(10);
                    Glide.with(context).load("https://images.storage.example/images/"+paths.get(position)).transform(
                                    new CenterCrop(),roundedCorners
                    ).override(imageSize, imageSize).into(holder.image);
                }else {
                    RoundedCorners roundedCorners= new RoundedCorners(10);
                    // A local file is loaded through a content Uri built by UriUtils when
                    // StorageCompat.useContentUri() is true, and straight from its path otherwise.
                    if(StorageCompat.useContentUri()){
                        System.out.println("地水电费");
                        Uri contentUri = UriUtils.fromPath(context,paths.get(position));
                        Glide.with(context).load(contentUri).transform(
                                        new CenterCrop(),roundedCorners
                        ).override(imageSize, imageSize).into(holder.image);
                    }else {
                        Glide.with(context).load(paths.get(position)).transform(
                                        new CenterCrop(),roundedCorners
                        ).override(imageSize, imageSize).into(holder.image);}

                }
            }else {
                // 尚未得知图片尺寸 布局完成后取容器宽度
                holder.container.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored in the shared field, so rows bound later skip this wait; a 320 px
                        // wide container makes every image 320 by 320.
                        imageSize = holder.container.getWidth();
                        System.out.println(holder.container.getWidth()+"haohaosuo");
                        RoundedCorners roundedCorners= new RoundedCorners(10);
                        if(!paths.get(position).substring(0,1).equals("/")){
                            System.out.println("eeeessssaaa");
                            Glide.with(context).load("https://images.storage.example/images/"+paths.get(position)).transform(
                                            new CenterCrop(),roundedCorners
                            ).override(imageSize, imageSize).into(holder.image);
                        }else {

                            if(StorageCompat.useContentUri()){
                                System.out.println("地水电费");
                                Uri contentUri = UriUtils.fromPath(context,paths.get(position));
                                Glide.with(context).load(contentUri).transform(
                                                new CenterCrop(),roundedCorners
                                ).override(imageSize, imageSize).into(holder.image);
                            }else {
                                Glide.with(context).load(paths.get(position)).transform(
                                                new CenterCrop(),roundedCorners
                                ).override(imageSize, imageSize).into(holder.image);
                            }

                        }
                    }
                });
            }
            // The delete handler reads this tag and passes it to listener, which must be set
            // before the first delete tap.
            holder.deleteButton.setTag(position);
            // 移除选中 这一张图片
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, (int) v.getTag());
                }
            });
        } catch (Exception e) {

            System.out.println("-----"+e);
             Log.d("error","错误了");

        }
    }
    @Override
    public int getItemCount() {
        // paths must be non-null here.
        return paths.size();
    }
}
