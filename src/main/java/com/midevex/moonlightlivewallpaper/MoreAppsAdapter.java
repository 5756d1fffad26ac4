/*
 * Shows a list of apps, each row with a name and an icon that Glide loads from the app's image
 * URL, with a stub drawable shown while loading and on error. The list passed in is kept by
 * reference, so the row count and contents follow later changes to it. Screen size is read once in
 * the constructor from the context's display metrics.
 */
package com.midevex.moonlightlivewallpaper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {
      ArrayList<AppInfo> apps;
      Context context;
      int screenWidth,screenHeight;

      public MoreAppsAdapter(Context context, ArrayList<AppInfo> apps) {
           this.context = context;
           this.apps = apps;

           DisplayMetrics metrics = context.getResources().getDisplayMetrics();
           screenWidth = metrics.widthPixels;
           screenHeight = metrics.heightPixels;


      }

      @Override
      public int getItemCount() {
           return apps.size();
      }

      @Override
      public void onBindViewHolder(AppViewHolder viewHolder, int position) {
           // The icon is square and a fifth of the screen width, so 1080 gives 216 px.
           viewHolder.icon.getLayoutParams().width = screenWidth / 5;
           viewHolder.icon.getLayoutParams().height = screenWidth / 5;
           viewHolder.title.setText(apps.get(position).getAppName());
            Glide
                    .with(context.getApplicationContext())
                    .load(apps.get(position).getImgUrl())
                    .placeholder(R.drawable.ic_stub)
                    .error(R.drawable.ic_stub)
                    .into(viewHolder.icon);
      }

      @Override
      public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
           // Inflated with the parent for layout params but not attached; RecyclerView attaches
           // the view itself.
           View v = LayoutInflater.from(context).inflate(R.layout.more_apps_adapter_text_image, viewGroup, false);
           return new AppViewHolder(v);
      }

      public class AppViewHolder extends RecyclerView.ViewHolder {


           TextView title;
           ImageView icon;
           LinearLayout container;

           /**
            * Views are looked up once per holder, so binding only sets text, size and image.
            */
           public AppViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.imageView);
                title = (TextView) itemView.findViewById(R.id.textInListView);
                container = (LinearLayout) itemView.findViewById(R.id.main_rel);

           }
      }





 }
