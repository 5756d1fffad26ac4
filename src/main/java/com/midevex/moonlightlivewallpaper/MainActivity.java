/*
 * Main screen of a live-wallpaper app: a button that opens the wallpaper picker for
 * WallpaperServices, a four-column grid of other apps read from a remote XML feed, a banner ad,
 * and an exit dialog that shows four promoted apps. onCreate first fills AppState's parallel
 * bitmap and path lists through getAllData, records installed package names, and then calls
 * initViews. When online, initViews starts a chained two-request fetch: parseStep 0 fills the
 * static apps list for the exit dialog, and parseStep 1 fills AppState.popularApps and posts
 * connectionCheckTask, which binds the grid. When offline, connectionCheckTask polls once a second
 * until it reaches its retry limit. The static fields appContext, apps and parseStep are shared
 * between the static helpers and the instance callbacks.
 */
package com.midevex.moonlightlivewallpaper;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity {

	/**
	 * Static dialog base size, rewritten by exit() from the resource display metrics every time
	 * the exit dialog is built.
	 */
	public static int displayWidth;
	public static int displayHeight;
	public static String colorHexes[] = { "", "#30b384", "#5d84c2", "#e74c5f","#e72638",
			"#800080", "#FF00FF", "#2b9bff", "#00aff0","#8b0000" ,"#81d8d0","#ffff66",
			"#20abff", "#6fa1f2","#a9a8a8"};
	/**
	 * Apps shown in the exit dialog. initViews and the retry button replace it with a new list
	 * before fetch step 0 appends to it, and exit() reads only its first four entries.
	 */
	public static ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	/**
	 * Built-in backgrounds. getAllData decodes them into AppState slots 0 to 11, with paths "0" to
	 * "11", ahead of any user images.
	 */
	public static int backgroundIds[] = new int[] { R.drawable.bg1, R.drawable.bg2,
		R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6,
		R.drawable.bg7, R.drawable.bg8, R.drawable.bg9, R.drawable.bg10,
		R.drawable.bg11, R.drawable.bg12 };
	public static int starIds[] = new int[] { R.drawable.star1, R.drawable.star2,
		R.drawable.star3, R.drawable.star4 };
	public static int[] frameDelays = { 80, 60, 40 };
	/**
	 * Created with the activity, so the delayed connectionCheckTask posts run on the thread that
	 * built the activity and may touch views.
	 */
	Handler handler = new Handler();
	ProgressBar progressBar;
	/**
	 * Read once in onCreate and again on each retry tap. It gates the exit dialog, the exit-image
	 * click listeners, the menu actions and the final banner load.
	 */
	private Boolean isOnline = false;
	Button setWallpaperButton;
	RecyclerView recyclerView;
	/**
	 * Bitmap used for any saved user image that cannot be resolved or decoded, so that each
	 * preference entry still gets a tile.
	 */
	static Bitmap fallbackBitmap;
	/**
	 * Set to the activity in onCreate before getAllData runs, because that static method and the
	 * menu handler use it.
	 */
	static Context appContext;
	MoreAppsAdapter appAdapter;
	private int dialogHeight;
	private int dialogWidth;
	int windowWidth;
	int windowHeight;
	Toolbar toolbar;
	private Dialog exitDialog;
	TextView netErrorText;
	Button retryButton;
	/**
	 * Counts offline polls made by connectionCheckTask. At 15 polls, about 15 seconds apart by
	 * one-second delays, polling stops and the error views appear.
	 */
	int retryCount = 0;
	ImageLoaderManager imageLoaderManager;
	private Animation pulseAnimation;

	RelativeLayout moreViewLayout;
	private ConnectionDetector connectionDetector;
	/**
	 * Feed read at parse step 0, which fills the exit-dialog list.
	 */
	private String mainAppsUrl = "http://publisher.example/lwp1.xml";
	/**
	 * Feed read at parse step 1, which fills the grid.
	 */
	static String latestAppsUrl = "http://publisher.example/latestapps.xml";

	/**
	 * Selects how a feed response is used: 0 fills apps, 1 fills AppState.popularApps. It is reset
	 * to 0 before every fetch chain.
	 */
	static int parseStep;
	static ArrayList<AppInfo> pendingApps = new ArrayList<>();
	static ArrayList<AppInfo> allApps = new ArrayList<>();
	/**
	 * Returns the text of the first child node of the first descendant element with the given tag,
	 * so <name>Foo</name> gives "Foo". A missing tag or an empty element makes this throw, and the
	 * catch in onResponse then drops the whole feed.
	 */
	private static String getElementText(String tagName, Element elem) {
		return elem.getElementsByTagName(tagName).item(0).getChildNodes().item(0).getNodeValue();
	}

	/**
	 * Shows the banner container, builds a BANNER-size AdView with the unit id from resources,
	 * attaches it and requests an ad. Any exception is swallowed so that ad problems never stop
	 * screen setup.
	 */
	private void loadBannerAd() {
		try {
			LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.banner_lay);
			bannerLayout.setVisibility(View.VISIBLE);
			AdView adView = new AdView(this);
			adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_id));
			// Add the adView to the FrameLayout
			FrameLayout bannerFrameLayout = (FrameLayout) findViewById(R.id.banner);
			bannerFrameLayout.addView(adView);

			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			adView.loadAd(adRequestBuilder.build());
		} catch (Exception e) {

		}

	}

	/**
	 * Rebuilds AppState.bitmaps and AppState.paths as parallel lists, because every branch adds
	 * one entry to each. The order is the 12 built-in thumbnails, then one entry per saved
	 * preference, then the add-image tile. At the end it restores the saved single-image, star and
	 * star-speed selections, each defaulting to 0.
	 */
	public static void getAllData() {

		// Both lists are cleared first because onCreate calls this on every creation. Without the
		// clear, tiles would be duplicated.
		AppState.bitmaps.clear();
		AppState.paths.clear();
		fallbackBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_stub);
		
		// Thumbnails are a quarter of the splash screen width wide and twice that tall. With a
		// screenWidth of 1080, each one is 270×540.
		for(int i=0;i<backgroundIds.length;i++) {
			
			Bitmap tempBitmap = BitmapFactory.decodeResource(
					appContext.getResources(), backgroundIds[i]);
			Bitmap scaledBitmap = Bitmap.createScaledBitmap(tempBitmap,
					(SplashScreen.screenWidth / 4),
					(SplashScreen.screenWidth / 2), true);
			AppState.bitmaps.add(scaledBitmap);
			AppState.paths.add(""+i);
		}

		Map<String, ?> keys = SplashScreen.appPrefs.getAll();
		String ImageDecode = null;
		Uri selectedImage = null;
		Cursor cursor = null;
		Log.e("Totoal ", "Shared value is " + keys.size());
		Bitmap targetBitmap = null;
		// Each preference value is treated as a content Uri string, and its key becomes the tile's
		// path entry.
		for (Map.Entry<String, ?> entry : keys.entrySet()) {

			targetBitmap = null;
			selectedImage = Uri.parse(entry.getValue().toString());
			Log.e("Add Image Key  ", entry.getKey() + "");

			try {

				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Resolves the Uri to a file path through the MediaStore DATA column. A null path
				// leaves targetBitmap null, which leads to the fallback tile.
				cursor = appContext.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				ImageDecode = cursor.getString(columnIndex);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 3 decodes about a third of each dimension. A 3000×3000 photo
				// becomes roughly 1000×1000, about a ninth of the pixels.
				options.inSampleSize = 3;

				if (ImageDecode != null) {
					targetBitmap = BitmapFactory.decodeFile(ImageDecode,
							options);
				}

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Image  Error", "****" + e.getMessage());
			} finally {
				// The cursor is closed even when the query or decode throws. It is reassigned on
				// each pass, so a cursor left over from an earlier pass may be closed again here.
				if (cursor != null)
					cursor.close();
			}
			// The key is added whether or not decoding succeeded, so paths and bitmaps stay the
			// same length.
			AppState.paths.add(entry.getKey()+ "");

			if (targetBitmap != null) {
				AppState.bitmaps.add(targetBitmap);
			} else {
				AppState.bitmaps.add(fallbackBitmap);
			}

		}

		// The add-image tile always comes last. Its path is the fixed marker "Delected" rather
		// than a preference key.
		Bitmap addImageBitmap = BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.add_image);
		AppState.bitmaps.add(addImageBitmap);
		AppState.paths.add("Delected");
		Log.e("Final Size of  ", "**** => " + AppState.bitmaps.size());
		AppState.selectedSinglePosition = SplashScreen.checkPrefs.getInt(
				"selectSingleImagePosition", 0);
		AppState.selectedStarPosition = SplashScreen.checkPrefs.getInt(
				"selectStarImagePosition", 0);
		Log.e("Star ", "Speed ---- > " + AppState.selectedStarPosition);
		AppState.selectedStarSpeed = SplashScreen.checkPrefs.getInt("selectStarSpeed", 0);
		Log.e("Star ", "Speed ---- > " + AppState.selectedStarSpeed);
		
		
	}

	/**
	 * Keeps the apps whose package is not installed. The package is taken as the text between the
	 * first and second "=" of the app URL, so "...details?id=com.a.b" gives "com.a.b". A URL with
	 * no "=" throws here, and onResponse catches that. An empty input gives an empty list.
	 */
	public static ArrayList<AppInfo> loadUndowloadedApp(ArrayList<AppInfo> allApps) {
		ArrayList<AppInfo> PendingApp = new ArrayList<>();
		String pkgUrl1;
		String[] pkgUrl11;
		if (allApps.size() > 0) {
			for (int i = 0; i < allApps.size(); i++) {

				pkgUrl1 = allApps.get(i).getAppUrl();
				pkgUrl11 = pkgUrl1.split("=");
				String pkgKey = pkgUrl11[1];
				Log.e("info ", "URl==>" + pkgKey);
				if (!AppState.installedPackageNames.contains(pkgKey)) {
					PendingApp.add(allApps.get(i));
				}
			}
		}


		return PendingApp;
	}
	/**
	 * Polls on the handler thread. When online with popularApps filled, it binds a new
	 * MoreAppsAdapter, shows the grid and stops. When online but popularApps is still empty, it
	 * does not repost itself, and the step-1 response posts it again. When offline, it counts up
	 * to 15 reposts one second apart and then shows the error and retry views.
	 */
	private final Runnable connectionCheckTask = new Runnable() {
		@Override
		public void run() {
			if(connectionDetector.isConnectingToInternet()) {
				Log.e("ifffff issss   ",""+AppState.popularApps.size());
				if (AppState.popularApps.size() != 0) {
					progressBar.setVisibility(View.GONE);
					Log.e("ifffff run   ",""+AppState.popularApps.size());
					appAdapter = new MoreAppsAdapter(MainActivity.this,
							AppState.popularApps);
					recyclerView.setAdapter(appAdapter);
					Log.e("ifffff run   ",""+recyclerView.getChildCount());

					recyclerView.setVisibility(View.VISIBLE);
					netErrorText.setVisibility(View.GONE);
					retryButton.setVisibility(View.INVISIBLE);
					// This drops any other pending copies, for example one posted by a retry tap,
					// so the grid is not bound again.
					handler.removeCallbacks(connectionCheckTask);

				}
			}
			else {
				retryCount=retryCount+1;
				if(retryCount==15) {
					netErrorText.setVisibility(View.VISIBLE);
					retryButton.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					handler.removeCallbacks(connectionCheckTask);
					// The counter is reset so that a later retry gets a full 15 polls again.
					retryCount=0;
				} else {
					handler.postDelayed(connectionCheckTask, 1000);
				}
			}
		}
	};
	/**
	 * Simple message dialog. Both buttons only dismiss it.
	 */
	public void No_Internet_Dialouge() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MainActivity.this);
		builder.setMessage(Html
				.fromHtml("<font color='#000000'>Sorry No Internet Connection please try again later</font>"));
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		builder.create();
		builder.show();
	}
	/**
	 * Builds the exit dialog with sizes derived from the screen. On a 1080×1920 screen,
	 * dialogWidth is 972 and dialogHeight is 1840. Each app image is 972/3-20 = 304 square and
	 * each button is 243×162. Integer division runs before the multiplications.
	 */
	public void exit() {
		exitDialog = new Dialog(this);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.exit_layout1);
		displayWidth=getResources().getDisplayMetrics().widthPixels;
		displayHeight=getResources().getDisplayMetrics().heightPixels;
		dialogWidth = displayWidth - (displayWidth / 10);
		dialogHeight = displayHeight - (displayHeight / 24);
		LinearLayout exitLinear = (LinearLayout) exitDialog
				.findViewById(R.id.exitlinear);
		exitLinear.getLayoutParams().height = (int) (dialogHeight / 1.3);

		LinearLayout mainLinear = (LinearLayout) exitDialog
				.findViewById(R.id.linear442);
		mainLinear.getLayoutParams().width = dialogWidth;
		// For 1840 this is 184 + (int)(153*4.5) = 184 + 688 = 872, because 1840/12 truncates to
		// 153 before it is scaled.
		mainLinear.getLayoutParams().height = (dialogHeight / 10)
				+ (int) ((dialogHeight / 12) * 4.5);

		LinearLayout linear12 = (LinearLayout) exitDialog
				.findViewById(R.id.linear22);
		linear12.getLayoutParams().width = dialogWidth;
		linear12.getLayoutParams().height = ((dialogHeight / 12) * 6);

		RelativeLayout relative12 = (RelativeLayout) exitDialog
				.findViewById(R.id.real12);
		relative12.getLayoutParams().width = dialogWidth;
		relative12.getLayoutParams().height = (int) ((dialogHeight / 15) * 1.8);


		RelativeLayout relative22 = (RelativeLayout) exitDialog
				.findViewById(R.id.real22);
		relative22.getLayoutParams().width = dialogWidth;
		relative22.getLayoutParams().height = (int) ((dialogHeight / 15) * 1.5);



		View view2 = exitDialog.findViewById(R.id.view2);
		view2.getLayoutParams().width = dialogWidth;
		view2.getLayoutParams().height = dialogHeight / 11;

		ImageView firstImage = (ImageView) exitDialog.findViewById(R.id.firstImage);
		firstImage.getLayoutParams().width = (dialogWidth / 3)-20;
		firstImage.getLayoutParams().height =  (dialogWidth / 3)-20;

		ImageView secondImage = (ImageView) exitDialog.findViewById(R.id.secondImage);
		secondImage.getLayoutParams().width = (dialogWidth / 3)-20;
		secondImage.getLayoutParams().height =  (dialogWidth / 3)-20;

		ImageView thirdImage = (ImageView) exitDialog.findViewById(R.id.thirdImage);
		thirdImage.getLayoutParams().width = (dialogWidth / 3)-20;
		thirdImage.getLayoutParams().height =  (dialogWidth / 3)-20;

		ImageView fourthImage = (ImageView) exitDialog.findViewById(R.id.fourthImage);
		fourthImage.getLayoutParams().width = (dialogWidth / 3)-20;
		fourthImage.getLayoutParams().height =  (dialogWidth / 3)-20;

		Button exitImage = (Button) exitDialog.findViewById(R.id.exitImage);
		exitImage.getLayoutParams().width = (dialogWidth / 4);
		exitImage.getLayoutParams().height =  (dialogWidth / 6);

		Button cancelImage = (Button) exitDialog.findViewById(R.id.cancelImage);
		cancelImage.getLayoutParams().width = (dialogWidth / 4);
		cancelImage.getLayoutParams().height =  (dialogWidth / 6);


		firstImage.startAnimation(pulseAnimation);
		secondImage.startAnimation(pulseAnimation);
		thirdImage.startAnimation(pulseAnimation);
		fourthImage.startAnimation(pulseAnimation);

		TextView firstImageText = (TextView) exitDialog.findViewById(R.id.firstText);
		TextView secondImageText = (TextView) exitDialog.findViewById(R.id.secondText);
		TextView thirdImageText = (TextView) exitDialog.findViewById(R.id.thirdText);
		TextView fourthImageText = (TextView) exitDialog.findViewById(R.id.fourthText);


		// The names and images are filled only when at least four apps were fetched. Otherwise the
		// layout's own content stays in place.
		if (MainActivity.apps!=null && MainActivity.apps.size()>=4) {
			firstImageText.setText(MainActivity.apps.get(0).getAppName());
			secondImageText.setText(MainActivity.apps.get(1).getAppName());
			thirdImageText.setText(MainActivity.apps.get(2).getAppName());
			fourthImageText.setText(MainActivity.apps.get(3).getAppName());
		}
        if (MainActivity.apps!=null && MainActivity.apps.size()>=4) {
			Glide.with(getApplicationContext())
					.load(MainActivity.apps.get(0).getImgUrl().toString())
					.placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub)
					.into(firstImage);

			Glide.with(getApplicationContext())
					.load(MainActivity.apps.get(1).getImgUrl().toString())
					.placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub)
					.into(secondImage);

			Glide.with(getApplicationContext())
					.load(MainActivity.apps.get(2).getImgUrl().toString())
					.placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub)
					.into(thirdImage);

			Glide.with(getApplicationContext())
					.load(MainActivity.apps.get(3).getImgUrl().toString())
					.placeholder(R.drawable.ic_stub).error(R.drawable.ic_stub)
					.into(fourthImage);

			firstImage.startAnimation(pulseAnimation);
			secondImage.startAnimation(pulseAnimation);
			thirdImage.startAnimation(pulseAnimation);
			fourthImage.startAnimation(pulseAnimation);
		}

		// Tapping an image opens that app's URL only when the activity was online and four apps
		// exist. Each listener checks the list size again because a retry can replace apps while
		// the dialog is showing.
		if (isOnline && MainActivity.apps!=null && MainActivity.apps.size()>=4) {



			firstImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MainActivity.apps != null && MainActivity.apps.size() >= 1) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.apps.get(0).getAppUrl())));
					}
				}
			});

			secondImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MainActivity.apps != null && MainActivity.apps.size() >= 2) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.apps.get(1).getAppUrl())));
					}
				}
			});
			thirdImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MainActivity.apps != null && MainActivity.apps.size() >= 3) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.apps.get(2).getAppUrl())));
					}
				}
			});
			fourthImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MainActivity.apps != null && MainActivity.apps.size() >= 4) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.apps.get(3).getAppUrl())));
					}
				}
			});
      	}

		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		exitImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				finish();
			}
		});

		// Back presses cannot close the dialog. Only Cancel, which dismisses it, or Exit, which
		// dismisses it and finishes the activity, can.
		exitDialog.setCancelable(false);
		exitDialog.show();

	}
	/**
	 * Needs connectionDetector to be set first, as onCreate does. The recycler view, error text
	 * and retry button are looked up after the fetch or poll has started. This works because the
	 * Volley response and the one-second delayed post both run later on the main thread.
	 */
	public void initViews() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		windowHeight=metrics.heightPixels;
		windowWidth=metrics.widthPixels;
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		moreViewLayout=(RelativeLayout)findViewById(R.id.moreview_text);
		moreViewLayout.getLayoutParams().height=windowHeight/10;
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		pulseAnimation = new ScaleAnimation(1.0f, 0.90f, 1.0f, 0.90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		pulseAnimation.setDuration(300);
		pulseAnimation.setInterpolator(new LinearInterpolator());
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.setRepeatMode(Animation.REVERSE);
		// Step 0 must be used for the first response, which fills apps and then requests the
		// second feed.
		parseStep = 0;
		if (connectionDetector.isConnectingToInternet()) {
			retryCount = 0;

			loadBannerAd();
			// Both lists are replaced before the fetch so that responses append to empty lists.
			apps = new ArrayList<AppInfo>();
			AppState.popularApps.clear();
			AppState.popularApps = new ArrayList<AppInfo>();
			xmlParsingUsingVolley(mainAppsUrl);
		}
		else{
			handler.postDelayed(connectionCheckTask, 1000);
		}
		recyclerView = (RecyclerView) findViewById(R.id.recycle);
		recyclerView.setHasFixedSize(true);
		// Four columns, each one holding an entry from popularApps.
		recyclerView.setLayoutManager(new GridLayoutManager(MainActivity.this, 4));
		netErrorText = (TextView) findViewById(R.id.net_error);
		retryButton = (Button) findViewById(R.id.textView1);
		// Retry restores the loading state and repeats the same reset and fetch as initViews. When
		// still offline, it restarts the one-second polling.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				netErrorText.setVisibility(View.GONE);
				retryButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);

				isOnline = connectionDetector.isConnectingToInternet();
				if (isOnline) {
					retryCount = 0;
					parseStep = 0;
					apps = new ArrayList<AppInfo>();
					AppState.popularApps.clear();
					AppState.popularApps = new ArrayList<AppInfo>();
					xmlParsingUsingVolley(mainAppsUrl);

				} else {
					handler.postDelayed(connectionCheckTask, 1000);
				}
			}
		});
		recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onClick(View view, int position) {
				// The adapter position maps directly to popularApps, because the adapter is built
				// from that list.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.popularApps.get(position).getAppUrl())));
			}
		}));



		setWallpaperButton=(Button)findViewById(R.id.setWallpaper);
		RelativeLayout relative2=(RelativeLayout)findViewById(R.id.relative2);
		// The preview area takes 45% of the window height. On a 1920-pixel window that is 864.
		relative2.getLayoutParams().height=(windowHeight*45)/100;

		// First tries to open the preview for this app's WallpaperServices directly. If starting
		// that intent throws, it opens the generic live-wallpaper chooser instead.
		setWallpaperButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
					intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
							new ComponentName(MainActivity.this, WallpaperServices.class));
					startActivity(intent);
				} catch (Exception e) {

					Intent intent = new Intent();
					intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
					startActivity(intent);

				}

			}
		});

		// This uses the connection state captured in onCreate, not the check made at the top of
		// this method.
		if (isOnline) {
			loadBannerAd();
		}


	}
	@Override
	public void onBackPressed() {
		if (isOnline) {
			exit();
		} else {
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		appContext=MainActivity.this;
		getAllData();
		AppState.installedPackageNames.clear();
		for (PackageInfo installed : getPackageManager().getInstalledPackages(0)) {
			AppState.installedPackageNames.add(installed.packageName);
		}
		connectionDetector = new ConnectionDetector(appContext);
		/**
		 * Checking Internet Connection
		 * **/
		isOnline = connectionDetector.isConnectingToInternet();
		pulseAnimation = new ScaleAnimation(1.0f, 0.90f, 1.0f, 0.90f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		pulseAnimation.setDuration(300);
		pulseAnimation.setInterpolator(new LinearInterpolator());
		pulseAnimation.setRepeatCount(Animation.INFINITE);
		pulseAnimation.setRepeatMode(Animation.REVERSE);

		imageLoaderManager = new ImageLoaderManager(appContext);
		initViews();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		// Setting the color for toolbar overflow icon
		Drawable drawable = toolbar.getOverflowIcon();
		if (drawable != null) {
			drawable = drawable.mutate();
			drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			toolbar.setOverflowIcon(drawable);
		}

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();


		if (id == R.id.action_rate) {

			if (isOnline) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

			} else {
				No_Internet_Dialouge();
			}

			return true;
		}
		if (id == R.id.action_more) {
			if (isOnline) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:Sample+Publisher"));
				appContext.startActivity(intent);

			} else {
				No_Internet_Dialouge();
			}


		}

		return true;
	}
	/**
	 * Sends a GET request through a new Volley queue and parses each <app> element into an AppInfo
	 * with its name, url and image. The response is then used according to parseStep. Any parse or
	 * filter exception drops the response, leaving the progress bar as it was. Any network error
	 * shows the error text and retry button, whatever its type.
	 */
	public void xmlParsingUsingVolley(String contactUrl) {
		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, contactUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						try {

							NodeList nl = null;
							DocumentBuilderFactory dbf = DocumentBuilderFactory
									.newInstance();
							// Entity expansion and external entities are switched off before
							// parsing. A parser that lacks these features still parses with its
							// defaults.
							dbf.setExpandEntityReferences(false);
							try {
								dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
								dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (ParserConfigurationException ignored) {
								// the parser does not support these features
							}
							DocumentBuilder db = dbf.newDocumentBuilder();
							InputSource is = new InputSource();
							is.setCharacterStream(new StringReader(response));
							Document doc1 = db.parse(is);
							nl = doc1.getElementsByTagName("app");
							Element e1 = null;
							ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
							appList.clear();

							for (int i = 0; i < nl.getLength(); i++) {
								e1 = (Element) nl.item(i);
								AppInfo info = new AppInfo();
								info.setAppName(getElementText("name", e1));
								info.setAppUrl(getElementText("url", e1));
								info.setImgUrl(getElementText("image", e1));
								appList.add(info);

							}

							// First response fills the exit dialog list, the second one the grid of apps
							switch (parseStep) {
								// If at least four apps are not yet installed, only those fill the
								// dialog list. Otherwise every fetched app is used, so the four
								// slots can still be filled when possible.
								case 0:
									ArrayList<AppInfo> PendingApp = loadUndowloadedApp(appList);
									if (PendingApp.size()>=4){
										apps.addAll(PendingApp);
									}else{
										apps.addAll(appList);
									}
									parseStep++;
									// The second feed is requested only after the first succeeds,
									// with parseStep already at 1, so the two steps always run in
									// order.
									xmlParsingUsingVolley(latestAppsUrl);

									break;
								case 1:
									PendingApp = loadUndowloadedApp(appList);
									AppState.popularApps.addAll(PendingApp);
									// Binding is left to connectionCheckTask, which shows the grid
									// only once popularApps is non-empty and the device is still
									// online.
									handler.postDelayed(connectionCheckTask,
											1000);
									break;
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (error instanceof TimeoutError) {
				} else if (error instanceof NoConnectionError) {

				}
				progressBar.setVisibility(View.GONE);
				netErrorText.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);

			}
		});
		Volley.newRequestQueue(MainActivity.this).add(stringRequest);
	}

}
