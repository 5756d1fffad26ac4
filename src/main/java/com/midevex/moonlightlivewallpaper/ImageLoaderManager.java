package com.midevex.moonlightlivewallpaper;

import android.content.Context;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

public class ImageLoaderManager {

    Context context ;
    public d_2 loader;


    public ImageLoaderManager(Context context){
        this.context = context;
        init();
    }

    public void init(){
        loader = d_2.getInstance();
        // The stub drawable stands in for an empty URI, a failed load and a load in progress.
        // Results are kept in memory and on disk.
        c_2 options = new c_2.a_2()
                .showImageForEmptyUri(R.drawable.ic_stub)
                .showImageOnFail(R.drawable.ic_stub)
                .showImageOnLoading(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        e_2 config = new e_2.a_2(context)
                .defaultDisplayImageOptions(options)
                .memoryCacheSize(50 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(5)
                .writeDebugLogs()
                .build();
        loader.init(config);


    }

}
