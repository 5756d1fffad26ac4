/*
 * Settings screen that sizes its layouts from the display's pixel size and shows a banner ad when
 * online. It lists background images from AppState.bitmaps in a horizontal strip whose last tile
 * opens the gallery picker. onActivityResult puts the picked image into AppState.bitmaps and
 * AppState.paths and stores its URI in SplashScreen.appPrefs under a random numeric key. A dialog
 * sets the star speed in AppState and in SplashScreen.checkPrefs. Both rely on
 * SplashScreen.onCreate having created the preference editors. Public static fields expose this
 * activity, its adapter and the tapped position.
 */
package com.midevex.moonlightlivewallpaper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

public class Settings extends AppCompatActivity{

	/**
	 * Set to this activity in onCreate and kept in a static field, so it holds the most recently
	 * created Settings instance.
	 */
	public static Context settingsContext;
	/**
	 * Pixel size of the display, read in onCreate. Every layout height below is a fraction of
	 * screenHeight.
	 */
	public static int  screenWidth, screenHeight;
	/**
	 * Adapter over the AppState.bitmaps list itself. onActivityResult changes that list and then
	 * calls notifyDataSetChanged here.
	 */
	public static BackgroundAdapter imageAdapter;
	/**
	 * Index of the last tapped background tile, written on every tap together with
	 * clickedPosition.
	 */
	public static int pickedPosition;
	RelativeLayout addLayout, recycleLayout, starSpeedLayout, leafsLayout;
	TextView addImageText;
	DisplayMetrics displayMetrics;
	RecyclerView recyclerView, leafsRecyclerView;
	StarAdapter leafAdapter;
	ImageLoader imageLoader;
	Bitmap selectedBitmap, addImageBitmap;
	/**
	 * Index that onActivityResult removes. The picker is launched only from the last tile, so this
	 * is the add tile's index.
	 */
	int clickedPosition;
	RelativeLayout newRecyclerLayout, leafTextLayout, newLeafLayout;
	ConnectionDetector connectionChecker;
	Toolbar toolbar;
	File imageFile;
	public int selectedIndex = 0;
	Handler handler = new Handler();
	private Boolean isConnected = false;

	int minStarCount = 12;
	int maxStarCount = 35;

	/**
	 * Row index matches the values 0..2 kept in AppState.selectedStarSpeed and in the
	 * "selectStarSpeed" preference.
	 */
	String speedNames[] = {"Slow", "Normal", "Fast"};
	int selectedSpeed = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled, so a cancelled pick leaves both lists and the
		// preferences unchanged. Request code 2 matches the picker launched in onCreate.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case 2:
					// Content URI of the chosen image. Its string form is what gets stored in the
					// preferences.
					Uri selectedImage = data.getData();
					try {
						selectedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
						Bitmap.createScaledBitmap(selectedBitmap, 60, 75, true);
					}
					catch (FileNotFoundException e) {
						e.printStackTrace();
						return;
					}
					catch (IOException e) {
						e.printStackTrace();
						return;
					}

					// The tapped tile is the last one, the "add image" tile. The picked bitmap
					// replaces it, then the tile is appended again so it stays last. An image that
					// can't be read or decoded returned above and changed nothing.
					AppState.bitmaps.remove(clickedPosition);
					AppState.bitmaps.add(selectedBitmap);
					AppState.bitmaps.add(addImageBitmap);

					Random random = new Random();
					// nextInt(990) gives 0..989, so the key is 100..1089. While that key is already
					// stored, another draw of 100..1089 is added to it.
					int randomInt = 100+random.nextInt(990);
					String str = "" + randomInt;

					// appPrefs and appEditor are set by SplashScreen.onCreate, or by the wallpaper
					// service in a process that it started.
					while(SplashScreen.appPrefs.contains(str)){
						randomInt = randomInt+(100+random.nextInt(990));
						str = "" + randomInt;
					}

					Log.e("Key", " Adding   /*/*/*/* " + randomInt);
					// The value is the URI string and the key is the decimal string, for example
					// "532". commit writes to disk before returning.
					SplashScreen.appEditor.putString(str, "" + selectedImage);
					SplashScreen.appEditor.commit();

					// The new key goes just before the current last path entry, the "add image"
					// tile's, as the picked bitmap did in AppState.bitmaps.
					AppState.paths.add(AppState.paths.size()-1, str);

					// Refreshes the strip so that the new image appears and the add tile moves one
					// place right.
					imageAdapter.notifyDataSetChanged();

					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		displayMetrics = new DisplayMetrics();
		// Fills displayMetrics with the current display's size in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		settingsContext = this;

		connectionChecker = new ConnectionDetector(this);
		// Connectivity is checked once, at creation. Going online later does not load the banner.
		isConnected = connectionChecker.isConnectingToInternet();

		if (isConnected) {
			loadBannerAd();
		}

		// Creates this folder on external storage if it is missing. imageFile below names a file
		// inside it.
		File pictureDir = new File(Environment.getExternalStorageDirectory()+File.separator+"aquarium"+File.separator);
		if(!pictureDir.exists())
			pictureDir.mkdirs();

		toolbar = (Toolbar) findViewById(R.id.toolbar1);
		setSupportActionBar(toolbar);
		toolbar.setTitle("Settings");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The navigation icon exists only after setDisplayHomeAsUpEnabled above, so this tint must
		// come after that call.
		toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		addLayout = (RelativeLayout) findViewById(R.id.add_layout);
		recycleLayout = (RelativeLayout) findViewById(R.id.recycle_layout);
		addImageText =  (TextView) findViewById(R.id.addimage);

		leafsLayout = (RelativeLayout) findViewById(R.id.leafsrecycler_layout);

		// Worked sizes for a 1920 px tall screen: add bar 120, recycle layout (int)(1920/2.7)=711,
		// leafs layout 480-160=320, new recycler (int)(711.1-120)=591, leaf text 120, new leaf
		// layout 480.
		addLayout.getLayoutParams().width = screenWidth;
		addLayout.getLayoutParams().height = screenHeight/16;

		recycleLayout.getLayoutParams().width = screenWidth;
		recycleLayout.getLayoutParams().height = (int)(screenHeight/2.7);

		leafsLayout.getLayoutParams().width = screenWidth;
		leafsLayout.getLayoutParams().height = (screenHeight/4-(screenHeight/12));
		// Alpha 120 of 255 makes the leafs background partly see-through.
		leafsLayout.getBackground().setAlpha(120);

		newRecyclerLayout = (RelativeLayout) findViewById(R.id.newrecycler);
		newRecyclerLayout.getLayoutParams().width = screenWidth;
		newRecyclerLayout.getLayoutParams().height = (int)(screenHeight/2.7-(screenHeight/16));

		leafTextLayout = (RelativeLayout) findViewById(R.id.leaftext);
		leafTextLayout.getLayoutParams().width = screenWidth;
		leafTextLayout.getLayoutParams().height = (screenHeight/16);

		newLeafLayout = (RelativeLayout) findViewById(R.id.newleaflayout);
		newLeafLayout.getLayoutParams().width = screenWidth;
		newLeafLayout.getLayoutParams().height = (screenHeight/4);

		// The stub drawable is shown while an image loads, when its URI is empty and when loading
		// fails. Loaded images are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_stub)
				.showImageOnLoading(R.drawable.ic_stub)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		// Each cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, and five threads load
		// images. The singleton is configured here and then passed to StarAdapter.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.memoryCacheSize(50 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024)
				.threadPoolSize(5)
				.writeDebugLogs()
				.build();

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		imageFile = new File(pictureDir, "myPicName.jpg");

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		addImageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.add_image);

		// A span count of 1 in horizontal orientation gives a single row that scrolls sideways.
		StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(staggeredGridLayoutManager);
		imageAdapter = new BackgroundAdapter(this,  AppState.bitmaps);
		recyclerView.setAdapter(imageAdapter);

		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
			@SuppressLint("NewApi") @Override
			public void onClick(View view, int position) {
				Log.i("8****", "Position==>" + position);

				// Both fields are recorded on every tap. Only the add tile leads on to
				// onActivityResult, which reads clickedPosition.
				clickedPosition = position;
				pickedPosition = position;

				// the last item is the "add image" tile
				if(position==(AppState.bitmaps.size()-1)){
					Log.e("pos", position+"//");
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(photoPickerIntent, 2);
				}
				
			}
		}));

		leafsRecyclerView = (RecyclerView) findViewById(R.id.leafsrecyclerview);
		leafsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		leafsRecyclerView.setHasFixedSize(true);

		// StarAdapter is given MainActivity.starIds, the screen size and the shared image loader.
		leafAdapter = new StarAdapter(this, MainActivity.starIds,  screenWidth, screenHeight, imageLoader);
		leafsRecyclerView.setAdapter(leafAdapter);


		starSpeedLayout = (RelativeLayout) findViewById(R.id.lstarspped);
		// The speed row is a tenth of the screen height, for example 192 px on a 1920 px screen.
		starSpeedLayout.getLayoutParams().height = screenHeight/10;

		starSpeedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(Settings.this);
				builder.setTitle("Select Star Speed");
				builder.setCancelable(true);
				// The list is preselected from AppState.selectedStarSpeed, and so is selectedSpeed,
				// which a tapped row changes. Ok saves it, 0..2, indexing speedNames.
				selectedSpeed = AppState.selectedStarSpeed;
				builder.setSingleChoiceItems(speedNames, AppState.selectedStarSpeed, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the tapped row's index into speedNames. Nothing is saved until
						// Ok is pressed.
						selectedSpeed = which;
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel saves nothing. The next time the dialog opens, selectedSpeed is
						// reset from AppState.
						dialog.dismiss();
					}
				});

				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("Position ", "/*/*/*/*/* " + selectedSpeed);
						AppState.selectedStarSpeed = selectedSpeed;
						// Saved in the check preferences through SplashScreen's editor, so the
						// choice is kept after the app restarts.
						SplashScreen.checkEditor.putInt("selectStarSpeed", selectedSpeed);
						SplashScreen.checkEditor.commit();
						dialog.dismiss();
					}
				});

				builder.create();
				builder.show();

			}
		});

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The done item closes the screen. Settings are saved as they are made, so finishing loses
		// nothing.
		if (id == R.id.setting_done) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Makes the banner container visible, adds a BANNER-sized AdView with the banner_id unit to
	 * the banner frame and requests an ad. Any exception is swallowed, so the screen still opens
	 * without the ad.
	 */
	private void loadBannerAd() {
		try {
			LinearLayout banner = (LinearLayout) findViewById(R.id.banner_lay);
			banner.setVisibility(View.VISIBLE);
			AdView bannerAd = new AdView(this);
			bannerAd.setAdSize(AdSize.BANNER);
			bannerAd.setAdUnitId(getResources().getString(R.string.banner_id));
			FrameLayout bannerLayout = (FrameLayout) findViewById(R.id.banner);
			bannerLayout.addView(bannerAd);
			AdRequest bannerRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(bannerRequest);
		} catch (Exception es){

		}
	}
}
