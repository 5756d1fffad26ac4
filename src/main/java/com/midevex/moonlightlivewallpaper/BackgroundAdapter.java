/*
 * Binds a grid of wallpaper thumbnails taken from AppState.bitmaps, sizing each tile from the
 * screen dimensions and drawing a different border on the selected one. Tapping a tile stores its
 * index in AppState.selectedSinglePosition and in the "selectSingleImagePosition" preference.
 * Deleting an item removes its bitmap, its path and the preference key named by that path, then
 * calls MainActivity.getAllData and redraws. The last bitmap can be neither selected nor deleted.
 * Item views share one static itemLayout that each holder construction overwrites, so binding
 * depends on when holders are built.
 */
package com.midevex.moonlightlivewallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

@SuppressLint({"ResourceAsColor","ClickableViewAccessibility"})
 public class BackgroundAdapter extends RecyclerView.Adapter {


      Context context;
      int position;
      public static ArrayList<Bitmap> bitmaps = new ArrayList<>();
      public static int selectedPosition = 0;
      // Static field, so it points at whichever layout the most recently built BgViewHolder looked
      // up.
      static RelativeLayout itemLayout;

      // Only the context is kept. Item data always comes from AppState.bitmaps, so the passed list
      // has no effect.
      public BackgroundAdapter(Settings context, ArrayList<Bitmap> bitmap) {
           this.context = context;
      }


      @Override
      public int getItemCount() {
           // The count follows AppState.bitmaps, so that list must change before
           // notifyDataSetChanged is called.
           return AppState.bitmaps.size();
      }

      @Override
      public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

           this.position = position;
           // A fresh holder on the bound view also points itemLayout at this item's layout
           final BgViewHolder myViewHolder = new BgViewHolder(holder.itemView);




           // Must come after the holder is built above, because that sets itemLayout. For a
           // 1080 x 1920 screen the tile is 1080/3.5 = 308 wide and (711.1 - 120)/4*3.2 = 472
           // high.
           itemLayout.getLayoutParams().width = (int) (Settings.screenWidth/3.5);
           itemLayout.getLayoutParams().height = (int) (((Settings.screenHeight / 2.7) - (Settings.screenHeight/16))/4 *3.2);
           // The image sits inside the tile and is slightly smaller than it. On a 1080 x 1920
           // screen it is 1080/3.8 = 284 wide and 591.1/4*3 = 443 high.
           myViewHolder.image.getLayoutParams().width = (int) (Settings.screenWidth/3.8);
           myViewHolder.image.getLayoutParams().height = (int) (((Settings.screenHeight / 2.7) - (Settings.screenHeight/16))/4 *3);

           // A square button sized from SplashScreen's width, for example 1080/12 = 90 px.
           myViewHolder.deleteButton.getLayoutParams().height = SplashScreen.screenWidth/12;
           myViewHolder.deleteButton.getLayoutParams().width = SplashScreen.screenWidth/12;

           Bitmap  bmap = AppState.bitmaps.get(position);
           // A new bitmap is built on every bind, scaled without filtering to 1080/3.4 = 317 by
           // 1080/2.2 = 490 on a 1080-wide screen.
           Bitmap scaledBitmap = scaleBitmap(bmap,(int) (SplashScreen.screenWidth/3.4),(int)( SplashScreen.screenWidth/2.2));
           myViewHolder.image.setImageBitmap(scaledBitmap);

           // Delete shows only past the built-in backgrounds and never on the last item. With 5
           // backgroundIds and 8 bitmaps, indices 5 and 6 show it, while 0 to 4 and 7 do not.
           if(position != AppState.bitmaps.size()-1 && position > MainActivity.backgroundIds.length-1)
                myViewHolder.deleteButton.setVisibility(View.VISIBLE);
           else
                myViewHolder.deleteButton.setVisibility(View.GONE);



           // The border is reset before the selection check because recycled views keep the border
           // drawable from an earlier bind.
           itemLayout.setBackgroundResource(R.drawable.border1);
           if(position == AppState.selectedSinglePosition)
                itemLayout.setBackgroundResource(R.drawable.border);


           myViewHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // Taps on the last item are ignored.
                     if (position != AppState.bitmaps.size() - 1) {
                          AppState.selectedSinglePosition = position;
                          SharedPreferences.Editor editor = SplashScreen.checkPrefs.edit();
                          editor.putInt("selectSingleImagePosition", AppState.selectedSinglePosition);
                          editor.commit();
                          // Rebinding every item moves the highlighted border to the new
                          // selection.
                          notifyDataSetChanged();
                     }
                }
           });

           myViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     // position is the index captured at this bind. The path must be read before
                     // it is removed so the matching preference key is dropped.
                     AppState.bitmaps.remove(position);
                     SplashScreen.appEditor.remove(AppState.paths.get(position));
                     SplashScreen.appEditor.commit();
                     AppState.paths.remove(position);
                      Toast.makeText(context,"Image is Deleted",100).show();
                     // Removal shifts the later indices down, so a selection past the built-in
                     // backgrounds is reset to index 0 and persisted.
                     if(position > MainActivity.backgroundIds.length-1) {
                          AppState.selectedSinglePosition = 0;
                          SharedPreferences.Editor editor = SplashScreen.checkPrefs.edit();
                          editor.putInt("selectSingleImagePosition", AppState.selectedSinglePosition);
                          editor.commit();
                     }
                    // Shared data is reloaded before the grid is redrawn.
                    MainActivity.getAllData();
                     notifyDataSetChanged();
                }
           });
           }


      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
           View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bgadapter, parent, false);
           // The root view is a third of the screen wide and twice that high, so 1080 gives 360 x
           // 720.
           v.getLayoutParams().width = SplashScreen.screenWidth/3;
           v.getLayoutParams().height = (int) (SplashScreen.screenWidth/1.5F);
           return new BgViewHolder(v);
      }


      public class BgViewHolder extends RecyclerView.ViewHolder {
           ImageView image;
           ImageButton deleteButton;

           public BgViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.adapterimg);
                deleteButton = (ImageButton) itemView.findViewById(R.id.deleteButton);
                itemLayout = (RelativeLayout)itemView.findViewById(R.id.adapterrelative);

           }



      }
      private Bitmap scaleBitmap(Bitmap bitmap,int width, int height) {
           return Bitmap.createScaledBitmap(bitmap,width, height, false);

      }
 }
