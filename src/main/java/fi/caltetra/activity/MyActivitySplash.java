/*
 * Shows a splash screen built in code, then asks the server for the app's kill-switch status
 * before deciding where to send the user. Both callbacks end in loadApp, so a missing body or a
 * network error still lets the app start, using whatever alive flag MyApplication already holds.
 * If the app is disabled, loadApp opens a web view with the stored link. Otherwise it starts
 * creating directories in the background, initializes the map library, closes the splash and
 * chooses the welcome or main screen from the terms, locale and update state. mapResourcesDirPath
 * is static shared state that loadApp sets before the directory thread reads it.
 */
package fi.caltetra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.util.SKLogging;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyActivityWelcome;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.network.NetworkRequestManager;
import fi.caltetra.network.ServerEndpointInterface;
import fi.caltetra.tools.SKDemoUtils;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyActivitySplash extends Activity implements SKMapsInitializationListener {

	/**
	 * Stays empty until loadApp copies the path from MyApplication, and prepareMapCreatorFile
	 * builds its folder paths from it, so it must be set before that thread starts.
	 */
	static public String mapResourcesDirPath = "";

	/**
	 * The whole view tree is built in code: the logo is centered with its natural size inside a
	 * full-screen RelativeLayout, and a short toast says that maps are initializing.
	 */
	private void setSplashProgrammatically() {
		/* Creating the splash screen programmatically */

		RelativeLayout splashView = new RelativeLayout(this);
		RelativeLayout.LayoutParams splashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView splashImage = new ImageView(this);
		splashImage.setImageResource(R.drawable.if_logo);
		splashImage.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		splashImage.setLayoutParams(imageParams);

		splashView.addView(splashImage);
		this.setContentView(splashView, splashParams);

		String message = this.getResources().getString(R.string.Message_initializing_maps);
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(this.getClass().getName(), "Launching a mem monitor thread");

		setSplashProgrammatically();

		// skobbler init loggings
		SKLogging.enableLogs(true);

		// The request is asynchronous, so the splash stays visible until one of the two callbacks
		// runs and calls loadApp.
		NetworkRequestManager.updateAppKillSwitchStatus(new Callback<ServerEndpointInterface.AppSwitchStatus>() {
			@Override
			public void onResponse(final Call<ServerEndpointInterface.AppSwitchStatus> call, final Response<ServerEndpointInterface.AppSwitchStatus> response) {
				ServerEndpointInterface.AppSwitchStatus newAppKillSwitchStatus = response.body();
				// an unsuccessful response carries no body
				if (newAppKillSwitchStatus == null) {
					loadApp();
					return;
				}
				MyApplication myApp = MyApplication.getInstance();
				// The server's alive flag and dead link are stored in MyApplication, where loadApp
				// reads them straight back.
				myApp.setAppAlive(newAppKillSwitchStatus.isApp_alive());
				// The link is picked from the returned list by language, so the web view can show
				// text in the user's language if the app is disabled.
				myApp.setAppDeadLink(myApp.getLinkByLanguage(newAppKillSwitchStatus.getLinks()));
				loadApp();
			}

			@Override
			public void onFailure(final Call<ServerEndpointInterface.AppSwitchStatus> call, final Throwable throwable) {
				// On a network failure nothing is updated, so the alive flag already held in
				// MyApplication decides the route.
				loadApp();
			}
		});

	}

	/* (non-Javadoc)
	 * @see com.skobbler.ngx.SKMapsInitializationListener#onLibraryInitialized(boolean) */
	@Override
	public void onLibraryInitialized(boolean isSuccess) {
	}

	private void loadApp() {
		MyApplication myApp = MyApplication.getInstance();
		mapResourcesDirPath = myApp.getMapResourcesDirPath();

		// Kill-switch branch: the splash is replaced by the web view, which gets the stored link
		// under the "BUNDLE_KEY_URL" extra, and no map setup runs.
		if (!myApp.isAppAlive()) {
			Intent intent = new Intent(this, MyActivityWebView.class);
			String killLink = myApp.getAppDeadLink();
			intent.putExtra("BUNDLE_KEY_URL", killLink);
			startActivity(intent);
			finish();
		} else {
			// The background thread only reads mapResourcesDirPath, and that field was assigned a
			// few lines above, so this call must stay after that assignment.
			prepareMapCreatorFile();

			// init skobbler
			SKDemoUtils.initializeLibrary(this);

			// finish() only marks the splash to close, so the startActivity calls below still run
			// from this context and the splash does not stay on the back stack.
			finish();

			// check if the terms have been accepted
			boolean terms_ok = myApp.isTermsAccepted();
			boolean locale_ok = myApp.isLocaleSelected();
			boolean updating = myApp.isAppUpdating(getApplicationContext());
			boolean f_is_done = myApp.permanentWasUpdate1_1WelcomeShown();

			// Both terms and locale done leads to the main screen, unless this launch is an update
			// whose 1.1 welcome has not been shown yet. For example, terms true, locale true,
			// updating true and f_is_done false opens the welcome screen with the update flag, and
			// any missing terms or locale opens the plain welcome screen.
			if (locale_ok && terms_ok) {
				// is this an app update ?
				if (updating && !f_is_done) {
					Intent welcome = new Intent(this, MyActivityWelcome.class);
					welcome.putExtra(MyActivityWelcome.BUNDLE_KEY_UPDATE_1_1_WELCOME, true);
					startActivity(welcome);
				} else {
					Intent main = new Intent(this, MyActivityMain.class);
					startActivity(main);
				}
			} else {
				Intent welcome = new Intent(this, MyActivityWelcome.class);
				startActivity(welcome);
			}
		}
	}

	private void prepareMapCreatorFile() {
		/* creating a thread for creating the map creator and log directories */
		Thread prepareGPXFileThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Background priority keeps this file-system work from competing with the UI
				// thread during startup.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// checking if the MapCreator directory exists on the phone storage, creating it if not
				String mapCreatorFolderPath = mapResourcesDirPath + "MapCreator";
				File mapCreatorFile = new File(mapCreatorFolderPath);

				if (!mapCreatorFile.exists()) {
					// mkdirs also creates any missing parent directories. Its boolean result is
					// not checked.
					mapCreatorFile.mkdirs();
				}

				String logFolderPath = mapResourcesDirPath + "logFile";
				File logFile = new File(logFolderPath);

				if (!logFile.exists()) {
					logFile.mkdirs();
				}
			}
		});
		prepareGPXFileThread.start();
	}
}
