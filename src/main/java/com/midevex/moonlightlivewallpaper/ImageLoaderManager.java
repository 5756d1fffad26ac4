package com.midevex.moonlightlivewallpaper;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the shared Universal Image Loader singleton when constructed. It uses a stub drawable
 * for empty, failed and in-progress loads, caches in memory and on disk, and runs five loader
 * threads. Callers use the public loader field after construction.
 */
public class ImageLoaderManager {

    Context context ;
    public ImageLoader loader;


    public ImageLoaderManager(Context context){
        this.context = context;
        init();
    }

    public void init(){
        loader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .showImageOnLoading(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(50 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(5)
                .writeDebugLogs()
                .build();
        loader.init(config);


    }

}
