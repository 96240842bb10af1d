/*
 * Main screen of an eBook app: it builds a drawer, a four-row category list, ads, a
 * storage-permission prompt and a stored use counter, then hands off to other screens. onCreate
 * wires the layout, asks for storage permission on Android 6 and later, opens the database helper,
 * fills the list and starts the ad loads. It also sends a one-off device ping when a network is
 * up. Each onResume runs UseCountTask, which increments the use count off the UI thread and may
 * open the rating dialog. The interstitial ad is shared by three things: the delayed first load,
 * the resume timer and the exit dialog.
 */
package com.belvazo.ncert;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.drakeet.materialdialog.MaterialDialog;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Created in onCreate and closed in onDestroy; incrementAppUseCount opens and closes its own
	 * database from it on each call.
	 */
	private EbookDatabaseHelper dbHelper = null;
	/**
	 * Held as a field only so onDestroy can close it if incrementAppUseCount did not get that far.
	 */
	private Cursor cursor = null;

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance; sendDeviceInfo puts its current value into the
	 * ping query string as is.
	 */
	private static String email = "0";
	/**
	 * Static and null until readAndroidId runs; sendDeviceInfo reads it, so the ID must be read
	 * first or the query will contain "null".
	 */
	private static String deviceId;

	InterstitialAd interstitialAd;

	/**
	 * 0 when no delayed interstitial is pending, 1 while one is scheduled; onResume checks it so
	 * repeated resumes do not stack timers.
	 */
	public int adShowing = 0;

	// Row layout menu names
	String menu[] = { "Favourites", "NCERT (1 - 12)", "NIOS (10 + 12)",
			"Story Books"};
	// Row layout menu image
	String menuImages[] = { "F", "N", "O", "S"};

	// Row menu ID
	String menuId[] = { "6", "2", "3", "1" };

	final int defaultMode = 1;


	/**
	 * Each row's id comes from the hidden textAction view, which onCreate fills from the menuId
	 * array through the adapter's key-to-view mapping.
	 */
	OnItemClickListener menuItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
			// Click on menu item (view)
			// Get menu id
			TextView textId = (TextView) view.findViewById(R.id.textAction);

			// Get menu name
			TextView menuName = (TextView) view.findViewById(R.id.textName);

			// get menu id into variable
			String menuIdNum = textId.getText().toString();

			// get menu name into variable
			String menuNameStr = menuName.getText().toString();

			// Throws NumberFormatException if the row text is not a number; every id in menuId
			// parses.
			int menuIdInt = Integer.parseInt(menuIdNum);

			Intent menuIntent = new Intent();
			// Favourites (id 6) opens its own screen, the others the class list
			if (menuIdInt == 6) {
				menuIntent.setClass(MainActivity.this, Favourite.class);
			} else {
				menuIntent.setClass(MainActivity.this, ClassesActivity.class);
			}
			// Only the path depends on the id. For example, the NIOS row has id "3" and goes to
			// ClassesActivity with "/NIOS", while Favourites (id "6") matches no branch and is
			// sent with "/Misc".
			if (menuIdInt == 1) {
				menuIntent.putExtra("thisPath", "/Story");
			} else if (menuIdInt == 2) {
				menuIntent.putExtra("thisPath", "/NCERT");
			} else if (menuIdInt == 3) {
				menuIntent.putExtra("thisPath", "/NIOS");
			} else if (menuIdInt == 4) {
				menuIntent.putExtra("thisPath", "/IGNOU");
			} else if (menuIdInt == 5) {
				menuIntent.putExtra("thisPath", "/UPSC");
			} else {
				menuIntent.putExtra("thisPath", "/Misc");
			}
			// The receiving screens get the raw id string, the shown row name and two "false"
			// flags, all as strings.
			menuIntent.putExtra("action", menuIdNum);
			menuIntent.putExtra("title", menuNameStr);
			menuIntent.putExtra("isDeep", "false");
			menuIntent.putExtra("fromDeepAct", "false");

			startActivity(menuIntent);

			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		}
	};

	/**
	 * Static so it can be called with any Context. On API 9 and later it opens the system
	 * app-details page for a package: URI.
	 */
	public static void openAppSettings(Context context, String packageName) {
		Intent intent = new Intent();
		final int apiLevel = Build.VERSION.SDK_INT;
		if (apiLevel >= Build.VERSION_CODES.GINGERBREAD) { // 2.3 and above
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			Uri uri = Uri.fromParts("package", packageName, null);
			intent.setData(uri);
		} else { // below 2.3
			// Before API 9 the settings screen read the package from an extra whose key differs on
			// API 8 ("pkg") from older levels.
			final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg"
					: "com.android.settings.ApplicationPkgName");

			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}
		context.startActivity(intent);
	}

	/**
	 * Plain support-library alert with a single OK button. okListener gets the click with
	 * BUTTON_POSITIVE, which onRequestPermissionsResult uses to ask again.
	 */
	private void showMessage(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.create()
				.show();
	}

	/**
	 * mode only picks the toast text: 0 prompts a force stop, any other value prompts enabling
	 * permissions. Both buttons dismiss the dialog after starting their intent.
	 */
	private void showPermissionDialog(String title, String message, String buttonText, final int mode) {
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setTitle(title).setMessage(message).setPositiveButton(buttonText,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses this app's own package name, so the settings page opened is always
						// this app's.
						openAppSettings(MainActivity.this, "com.belvazo.ncert");
						if(mode==0){
							Toast.makeText(MainActivity.this,
									"Click on FORCE STOP", Toast.LENGTH_LONG).show();
							Toast.makeText(MainActivity.this,
									"Click on FORCE STOP", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(MainActivity.this,
									"Turn ON permissions", Toast.LENGTH_LONG).show();
							Toast.makeText(MainActivity.this,
									"Turn ON permissions", Toast.LENGTH_LONG).show();
						}
						dialog.dismiss();
					}
				}).setNegativeButton("Need HELP",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Open the permissions help page
						Intent intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("http://www.bookapps.example/help/com_ncert/permissions?q=storage&ref=ncert"));
						startActivity(intent);

						dialog.dismiss();
					}
				});
		dialog.show();
	}


	/**
	 * On API 24 and later the mode-taking overload is used with legacy mode; older devices only
	 * have the one-argument form.
	 */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtmlCompat(String html) {
		Spanned result;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result;
	}

	/**
	 * Blocking network call, so it must not run on the main thread; Android throws
	 * NetworkOnMainThreadException there, and sendDeviceInfo runs it on its own thread.
	 */
	private void pingUrl(String address) {
		try {
			URL url = new URL(address);
			URLConnection urlConn = url.openConnection();
			// Non-HTTP schemes are turned into an IOException so they end in the same
			// printed-stack-trace path as network errors.
			if ( !(urlConn instanceof HttpURLConnection)) {
				throw new IOException ("URL is not an Http URL");
			}
			HttpURLConnection httpConn = (HttpURLConnection)urlConn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			// Reading the response code forces the request to be sent and answered. The response
			// itself is ignored, the connection is then released, and failures are only printed.
			httpConn.getResponseCode();
			httpConn.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Needs interstitialAd to be non-null, which is why onCreate only reaches it through
	 * scheduleLoadAd or the ad listener.
	 */
	private void loadAd(){
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Builds the query from the static email and deviceId as they are at call time. onCreate calls
	 * readAndroidId just before this so deviceId is filled.
	 */
	private void sendDeviceInfo(){

		final String url = "http://www.bookapps-api.example/api/json?from=app&email="+email+"&dID="+deviceId+"&v=2.7&id=18&ping=ncert&app=ncert";

		// A bare thread with no handle kept; the result is never reported back, and errors are
		// swallowed inside pingUrl.
		new Thread() {
			public void run() {
				pingUrl(url);
			}
		}.start();
	}

	/**
	 * Stores the ID in the static field as well as returning it, so sendDeviceInfo and the
	 * permission callback see it.
	 */
	private String readAndroidId(){
		deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return deviceId;
	}
	/**
	 * Returns true when storage write is already granted. Returns false after showing the
	 * explanation dialog, before the user has answered. The actual request uses code 1, which is
	 * the case onRequestPermissionsResult handles.
	 */
	private boolean checkStoragePermission(){
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// Checked too, but not requested below
		ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
		// Create list of permissions not allowed by user
		final List<String> permissions = new ArrayList<String>();
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		// Now place a permission request for those not already given
		if (! permissions.isEmpty()) {
			// The Continue button sends the request; the Policy button only opens a page in a
			// browser and leaves this dialog open.
			final MaterialDialog dialog = new MaterialDialog(this);
			dialog.setMessage(fromHtmlCompat("We need your Permission to download books in your device." +
					"<br>Please allow us to access your device <b>Storage</b>." +
					"<br><br>By continuing you agree to our policies."))
					.setPositiveButton("Continue ",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Ask the system for the missing permissions
									ActivityCompat.requestPermissions(MainActivity.this, permissions.toArray(new String[permissions.size()]), 1);
									dialog.dismiss();
								}
							}).setNegativeButton("Policy",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Open the privacy policy
							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("http://www.bookapps.example/app/privacy-policy?ref=ncert"));
							startActivity(intent);
						}
					});
			dialog.show();
			return false;
		}
		return true;
	}


	/*
	 * Open PlayStore
	 */
	public void openPlayStore(final String appPkgName){
		// Goes straight to the store app's details page for the package through the market:
		// scheme.
		Uri uri = Uri.parse("market://details?id=" + appPkgName);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// Keep the Play Store out of this app's back stack, so that the
		// back button returns to our application.
		goToMarket
				.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
						| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
						| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			// Reached when no installed app handles market: links; the same package id is then
			// opened as a web store page.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ appPkgName)));
		}
	}

	/*
	 * Show Dialog
	 */
	public void showLinkDialog(final String title, final String message, final String positiveBtnText, final String negativeBtnText, final String packageName){
		// packageName doubles as a target. Four known package ids open the store, and anything
		// else is treated as a web address.
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setTitle(title).setMessage(Html
				.fromHtml(message)).setPositiveButton(positiveBtnText,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Open PlayStore OR the website if it's not a PlayStore App
						if(packageName.equals("com.belvazo.ncert") || packageName.equals("com.belvazo.test") ||
								packageName.equals("com.belvazo.coi") || packageName.equals("com.ias.ebooks")){
							openPlayStore(packageName);
						}else{

							String url = packageName;
							// open the link on browser
							if (!url.startsWith("http://") && !url.startsWith("https://"))
								url = "http://" + url;

							Intent intent = new Intent(
									Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);

							dialog.dismiss();
						}
					}
				}).setNegativeButton(negativeBtnText,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Each branch starts its own dialog or chooser. The drawer is then closed for every item, and
	 * true marks the item as handled.
	 */
	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_about) {
			// About Application - show dialog
			showLinkDialog("eBooks App",
					"Version 2.7<br><br>Product of <a href='http://www.bookapps.example/ias'>BookApps &copy; 2017</a>" +
							"<br><i>Made with &#9829; for Humans</i><br><br/><i>The data is downloaded from the websites" +
							" of NCERT and NIOS</i>","WEBSITE",
					" OKAY!   ","http://www.bookapps.example/?ref=ncert");

		} else if (id == R.id.nav_review) {
			// Rating of the App
			showRatingDialog();
		} else if (id == R.id.nav_share) {
			// Share the Application - open standard the dialog
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Check out eBook Downloader app [FREE eBooks]");
			sendIntent.putExtra(
					Intent.EXTRA_TEXT,
					"NCERT and NIOS eBooks for free\nvisit: http://api.bookapps.example/ebooks?open=app&from=ncert \nSize: 2 MB only");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, "Share Using"));
		} else if (id == R.id.nav_send) {

			// Send an e-mail to the developers
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
					"mailto", "developer@mail.example", null));
			emailIntent
					.putExtra(Intent.EXTRA_SUBJECT, "[eBooks App]: Error / Suggestion");

			emailIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{"developer@mail.example",
							"contact@bookapps.example"});
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
		} else if (id == R.id.app_coi) {
			showLinkDialog("Constitution",
					"<a href='#'>Indian Constitution</a><br/><i>Size: 2.6 MB only</i><br/>-Works WITHOUT internet" +
							"<br/>-Available in both English and Hindi language<br/>-500+ MCQs available; Notes and much more...","LET ME TRY",
					"OKAY!  ","com.belvazo.coi");

		} else if (id == R.id.app_test) {
			showLinkDialog("IAS Study",
					"<a href='#'>UPSC-IAS Preparation</a> for free!<br/><i>Size: 3.2 MB only</i><br>-One-Stop solution for IAS Study Material" +
							"<br/>-SubjectWise topics covered in depth.<br/>-Loads of material to read and download","LET ME TRY",
					"OKAY!  ","com.belvazo.test");
		} else if (id == R.id.app_iaspdf) {
			showLinkDialog("eBOOKS 4 IAS",
					"<a href='#'>Sorted Books for UPSC-IAS</a><br/><i>Size: 2 MB only</i><br>-Material from NCERT NIOS and IGNOU" +
							"<br/>-Books sorted subjectwise<br/>-Relevant chapters from different books under subjects","LET ME TRY",
					"OKAY!  ","com.ias.ebooks");
		}

		// Runs whatever item was picked, including ids none of the branches match.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(Gravity.START);
		return true;
	}

	/**
	 * The Handler is bound to the main looper, so the load runs on the UI thread after onCreate
	 * returns. By then interstitialAd has been assigned further down in onCreate.
	 */
	public void scheduleLoadAd() {
		Handler handler = new Handler();
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				loadAd();
			}
		};
		// 1 * 1000 = 1000 ms delay.
		handler.postDelayed(runnable, 1 * 1000);
	}

	//checks for network connectivity.
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no active network, so the null check must come
		// before isConnected.
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}


	/**
	 * Two-step flow. "Yes" opens a dialog offering the store page, and "Not Really!" opens one
	 * offering a feedback e-mail. Each first dialog dismisses itself after showing the next one.
	 */
	public void showRatingDialog() {
		final MaterialDialog dialog = new MaterialDialog(this);
		dialog.setMessage(Html
				.fromHtml("Are you enjoying the App?")).setPositiveButton(" Yes ",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MaterialDialog ratingDialog = new MaterialDialog(
								MainActivity.this);
						ratingDialog.setMessage(Html
								.fromHtml(
										"<b>How about a rating on the Play Store, then?</b>" +
												"<br/><br/><i>Your rating motivates us to continue working hard and improve the user experience. :)</i>")).setPositiveButton(" Ok, Sure ",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										openPlayStore("com.belvazo.ncert");
										ratingDialog.dismiss();
									}
								}).setNegativeButton("No Thanks!",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ratingDialog.dismiss();
									}
								});
						ratingDialog.show();
						dialog.dismiss();
					}
				}).setNegativeButton("Not Really!",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final MaterialDialog feedbackDialog = new MaterialDialog(
								MainActivity.this);
						feedbackDialog.setMessage("Would you mind giving us some feedback?").setPositiveButton(" Ok, Sure ",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
												"mailto", "developer@mail.example", null));
										emailIntent
												.putExtra(Intent.EXTRA_SUBJECT, "[eBooK App]: FeedBack: Need Improvement");

										emailIntent.putExtra(Intent.EXTRA_EMAIL,
												new String[]{"developer@mail.example",
														"contact@bookapps.example"});
										startActivity(Intent.createChooser(emailIntent, "Send email..."));
										feedbackDialog.dismiss();
									}
								}).setNegativeButton("No Thanks!",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										feedbackDialog.dismiss();
									}
								});
						feedbackDialog.show();
						dialog.dismiss();
					}
				});
		dialog.show();
	}


	/**
	 * Reads row _id 1 of the user table (distinct, limit 1). If there is no row, it creates one
	 * with count 1 and returns "1". Otherwise it stores count+1 and returns the value read before
	 * the update.
	 */
	public String incrementAppUseCount() {
		String count = "1";

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The result is kept in the cursor field and closed before this call returns.
		cursor = db.query(true, "user", new String[]{"app_use_count", "_id"}, "_id=?", new String[]{"1"}, null,
				null, null, "1");
		// On an empty result this returns false, and the getCount check below decides the branch.
		cursor.moveToFirst();

		// No entry yet: insert the first one
		if (cursor.getCount() < 1) {

			ContentValues cv = new ContentValues();
			cv.put("_id", "1");
			cv.put("app_use_count", "1");
			cv.put("rating_status", "0");
			cv.put("access_granted", "1");
			db.insert("user", null, cv);

			count = "1";
		} else {
			// getString(0) is app_use_count, the first column asked for; a non-numeric stored
			// value would throw NumberFormatException here.
			count = String.valueOf(Integer.parseInt(cursor.getString(0)) + 1);

			ContentValues cv = new ContentValues();
			cv.put("app_use_count", Integer.valueOf(count));
			// A null where clause updates every row of the table; the insert branch only ever
			// creates _id 1.
			db.update("user", cv, null, null);

			count = cursor.getString(0); //return the previous count
		}
		cursor.close();
		db.close();
		return count;
	}


	/**
	 * An open drawer takes the back press first; only with the drawer closed is the exit dialog
	 * shown.
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			/*
			 * Exit app dialog
			 */
			final MaterialDialog dialog = new MaterialDialog(this);
			dialog.setMessage("Do you want to close the app?").setPositiveButton(
					"Yes", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When interstitialAd.isLoaded() holds, finishing waits 2000 ms so
							// interstitialAd.show() can take effect before the activity closes.
							if (interstitialAd.isLoaded()) {
								interstitialAd.show();
								//Play transition animation
								overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
								// A Handler on the main looper, so dismiss and finish run on the
								// UI thread.
								final Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										dialog.dismiss();
										finish();
									}
								}, 2000);
							} else {
								dialog.dismiss();
								finish();
								overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
							}
						}
					}).setNegativeButton("No!", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	 /*
	  * Starting point of the application
	  */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);


		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Handle permissions for Android 6 & above
			checkStoragePermission();
		}


		// Set before the list or UseCountTask can use it; onResume, which starts the task, only
		// runs after onCreate.
		dbHelper = new EbookDatabaseHelper(this);


		// Menu in Listview + Icons
		List<Map<String, String>> menuItems = new ArrayList<Map<String, String>>();
		// Index i is read from all three parallel arrays, so each must have at least four entries,
		// in matching order.
		for (int i = 0; i < 4; i++) {
			// Creating a hash map
			HashMap<String, String> map = new HashMap<String, String>();
			// adding each child node to HashMap key => value
			map.put("textName", menu[i]);
			map.put("list_image", menuImages[i]);
			map.put("menuId", menuId[i]);
			// adding HashList to ArrayList
			menuItems.add(map);
		}

		// Keys used in Hashmap
		String[] from = {"list_image", "textName", "menuId"};

		// Raw element ids used for the above keys
		int[] to = {R.id.list_image, R.id.textName, R.id.textAction};

		// Instantiating an adapter to store each item | defining the layout to view the item.
		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), menuItems,
				R.layout.country_item, from, to);

		// Clicks go to menuItemClickListener, which reads the id back from the textAction view set
		// by the adapter.
		ListView myMenuList = (ListView) findViewById(R.id.menulist);
		myMenuList.setAdapter(adapter);
		myMenuList.setOnItemClickListener(menuItemClickListener);

		// With no network neither the ID is read nor the ping sent; deviceId stays null until the
		// permission callback may read it.
		if (isNetworkAvailable()) {
			deviceId = readAndroidId();
			sendDeviceInfo();
		}
		// Called before interstitialAd is created below; the delayed post is what keeps loadAd
		// from seeing a null field.
		scheduleLoadAd();

		// Create an ad request for the native ad view.
		NativeExpressAdView adView = (NativeExpressAdView) this
				.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Prepare the Interstitial Ad
		interstitialAd = new InterstitialAd(this);
		interstitialAd
				.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// After each close a fresh ad is requested, so isLoaded can become true again for the next
		// resume timer or exit.
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Load the next interstitial.
				loadAd();
			}
		});
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/**
	 * Closing is guarded by null checks because incrementAppUseCount may never have run or set the
	 * cursor.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null) {
			dbHelper.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}


	/**
	 * Handled items return true; any other id falls through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.

		switch (item.getItemId()) {
			case R.id.action_website:
				Toast.makeText(this.getApplicationContext(),
						"visit BookApps.example from PC", Toast.LENGTH_LONG).show();
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.bookapps.example/?ref=ncert")));
				return true;
			case R.id.action_rating:
				showRatingDialog();
				return true;
			case R.id.action_policy:
				// Open PolicyLink
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.bookapps.example/app/privacy-policy?ref=ncert")));
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * After permission request - this function gets the callback
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Received permission result for storage permission.
		Log.d(TAG, "Permission callback called-------");
		// Only request code 1 is handled, which is the code checkStoragePermission uses; other
		// codes are ignored.
		switch (requestCode) {

			case 1: {

				// Only the storage permission is required to use the app;
				// it counts as granted unless the result says otherwise
				Map<String, Integer> result = new HashMap<String, Integer>();
				// Defaulting to granted means a result array without the storage permission counts
				// as accepted.
				result.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

				// An empty grantResults leads to nothing being done at all. Otherwise each
				// requested permission overwrites its entry, for example a denied storage write
				// puts PERMISSION_DENIED under that key.
				if (grantResults.length > 0) {
					for (int i = 0; i < permissions.length; i++) {
						result.put(permissions[i], grantResults[i]);
					}
					// Check for ACCEPT or DENY response to the storage permission
					if (result.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						Log.d(TAG, "Storage & Account services permission granted");

						// Only reads the ID; no ping is sent from here.
						if (deviceId == null) {
							readAndroidId();
						}
					} else {
						Log.d(TAG, "Some permissions are not granted ask again ");
						//permission is denied (this is the first time, when "never ask again" is not checked) so ask again explaining the usage of permission
						// shouldShowRequestPermissionRationale will return true
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {

							// The OK listener calls checkStoragePermission again, which shows the
							// explanation dialog and can request once more.
							showMessage("Storage Permission required for this app to download books",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
												case DialogInterface.BUTTON_POSITIVE:
													checkStoragePermission();
													break;
												default:
													break;
											}
										}
									});
						} else {
							//permission is denied (and never ask again is checked)
							//shouldShowRequestPermissionRationale will return false

							showPermissionDialog("Sorry!", "You've denied the permission to save BOOKs on your device."
									+ " \nOpen App Info and Enable Permissions", "OKAY! ", 1);

							Toast.makeText(this,
									"Settings > Apps > NCERT > Enable Permissions",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();

		if ((adShowing == 0) && interstitialAd.isLoaded()) {
			// nextInt(160000) gives 0 to 159999, so the wait is 640000 to 799999 ms, roughly 10.7
			// to 13.3 minutes.
			int waitTime = (new Random().nextInt(160000) + 640000);
			adShowing = 1;

			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					adShowing = 0;
					interstitialAd.show();
				}
			};
			handler.postDelayed(runnable, waitTime);
		}

		// A new task is needed each time because an AsyncTask instance can only be executed once.
		UseCountTask task = new UseCountTask();
		task.execute((Object[]) null);
	}


	/*
	 * AsyncTask : Updates total application use
	 */
	private class UseCountTask extends AsyncTask {

		/**
		 * Runs on a background thread, so the database work in incrementAppUseCount stays off the
		 * UI thread.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			return fetchUseCount(params);
		}

		/**
		 * params is passed through but not used.
		 */
		protected String fetchUseCount(Object... params) {
			// Returns the stored use count and increments it by 1
			return incrementAppUseCount();
		}

		// runs on the UI thread after doInBackground
		@Override
		protected void onPostExecute(Object result) {
			// The cast holds because fetchUseCount always returns a String.
			handleUseCount((String) result);
		}

		/*
		 * Handles the use count and opens the rating dialog
		 */
		protected void handleUseCount(String count) {
			// The task gets the count as it was before the increment. The first resume inserts 1
			// and returns "1", the second returns "1" and stores 2, and the Nth returns N-1, so
			// "15" arrives on the sixteenth resume.
			if (count.equals("15")) {
				// Once the stored count reaches 15, show the Rating dialog
				showRatingDialog();
			}
		}
	}
}
