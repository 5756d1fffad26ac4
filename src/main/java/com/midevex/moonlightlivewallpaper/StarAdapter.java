/*
 * Lists star images given as drawable resource ids, loading each one through the supplied
 * Universal Image Loader and showing a "failed" toast when a load fails. The item at
 * AppState.selectedStarPosition gets the border drawable and the others get border1. Tapping an
 * image stores its index in that field and in the "selectStarImagePosition" preference, then
 * redraws every row. Tile sizes come from the screenHeight passed to the constructor and are set
 * once as each holder is created.
 */
package com.midevex.moonlightlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class StarAdapter extends RecyclerView.Adapter<StarAdapter.StarViewHolder>{

     int[] images;
     Context context;
        int screenWidth;
        int screenHeight;
        ImageLoader imageLoader;
    int lastPosition = 0;
    StarAdapter(Context context, int[] images, int screenWidth, int screenHeight, ImageLoader imageLoader){
                this.context = context;
                this.images = images;
                  this.screenWidth = screenWidth;
                this.screenHeight = screenHeight;
                this.imageLoader = imageLoader;
        Log.e("Star"," /*/*/* /*/ */* /*/ size is "+images.length);
    }
    @Override
    public int getItemCount() {
        // The count is the length of the array, which is kept by reference.
        return images.length;
    }

    @Override
    public void onBindViewHolder(StarViewHolder holder, final int position) {

             imageLoader.displayImage("drawable://" + images[position], holder.image, null, new ImageLoadingListener() {
                 @Override
                 public void onLoadingStarted(String imageUri, View view) {

                 }

                 @Override
                 public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                     // Of the listener callbacks, only the failure handler does anything.
                     Toast.makeText(context,"failed",100).show();

                 }

                 @Override
                 public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                 }

                 @Override
                 public void onLoadingCancelled(String imageUri, View view) {

                 }
             }, new ImageLoadingProgressListener() {
                 @Override
                 public void onProgressUpdate(String imageUri, View view, int current, int total) {

                 }
             });
        // Reset first, because reused holders keep the previous border.
        holder.container.setBackgroundResource(R.drawable.border1);
        if(position == AppState.selectedStarPosition)
            holder.container.setBackgroundResource(R.drawable.border);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the final index captured at bind time, stored both in memory and
                    // in preferences.
                    AppState.selectedStarPosition = position;
                    SharedPreferences.Editor editor = SplashScreen.checkPrefs.edit();
                    editor.putInt("selectStarImagePosition", AppState.selectedStarPosition);
                    editor.commit();
                    notifyDataSetChanged();
                }
            });
    }

    @Override
    public StarViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Inflated against the parent for layout params and left unattached.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleradapter2, parent, false);
        return new StarViewHolder(v);
    }

    public class StarViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout container;
            ImageView image;
        public StarViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.main_rel2);
            image = (ImageView)itemView.findViewById(R.id.image_view2);
            // Sizes are set once per holder using integer division. With screenHeight 1000 the frame
            // is 250 - 83 = 167 on each side.
            container.getLayoutParams().width = (screenHeight/4)-(screenHeight)/12;
            container.getLayoutParams().height = (screenHeight/4)-(screenHeight)/12;
            // Integer division runs before the 3.5 multiplier, so screenHeight 1000 gives (250 -
            // 62)/4 = 47, then 164.5, truncated to a 164 px image inside the 167 px frame.
            image.getLayoutParams().width = (int)((screenHeight/4 - screenHeight/16)/4 *3.5);

            image.getLayoutParams().height = (int)((screenHeight/4 - screenHeight/16)/4 *3.5);

        }
    }
}
