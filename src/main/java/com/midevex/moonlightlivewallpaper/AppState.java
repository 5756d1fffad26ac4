/*
 * Process-wide mutable state held in static fields: app lists, wallpaper bitmaps with their file
 * paths, installed package names, the selected star speed and grid positions, and a start time.
 */
package com.midevex.moonlightlivewallpaper;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

public class AppState {
     public static ArrayList<AppInfo> moreApps = new ArrayList<>();
     public static ArrayList<AppInfo> featuredApps = new ArrayList<>();
     public static ArrayList<AppInfo> popularApps = new ArrayList<>();
     /**
      * BackgroundAdapter's delete removes the same index from this list and from paths, which
      * keeps the two lists index-aligned.
      */
     public static ArrayList<Bitmap> bitmaps = new ArrayList<>();
     public static ArrayList<String> paths = new ArrayList<>();
     public static ArrayList<String> installedPackageNames = new ArrayList<>();
     public static int selectedStarSpeed = 0;
     public static int selectedSinglePosition = 0;
     public static int selectedStarPosition = 0;
     /**
      * Milliseconds since the epoch, read once when this class is initialized.
      */
     public static long startTime = new Date().getTime();
}
