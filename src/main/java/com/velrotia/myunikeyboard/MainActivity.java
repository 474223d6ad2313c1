/*
 * Launcher activity that shows the app title, the installed version name and manual setup steps.
 * It wires three buttons: one opens the system input method settings, one shows the system
 * keyboard picker and one opens the MyUniPref screen. Each button uses a small inner listener that
 * calls back into the activity. Other private helpers open locale settings or a browser, or fetch
 * a web page and pull a version string out of it with two regular expressions.
 */
package com.velrotia.myunikeyboard;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MainActivity extends Activity
{
	private static int RESULT_LOAD_IMAGE = 1;
	private static int RESULT_CAPTURE_IMAGE = 2;

	ImageView ivSelectedImage;

	/**
	 * Holds the instance last created, assigned in onCreate.
	 */
	static MainActivity mainActivity;

	/**
	 * Stays empty if the package lookup in onCreate fails, so the header then reads "Version: "
	 * with nothing after it.
	 */
	String version = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		ADRTLogCatReader.onContext(this, "com.aide.ui");

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mainActivity = this;

		ivSelectedImage = (ImageView) findViewById(R.id.imageView);

		if (getIntent().getExtras() != null && getIntent().getStringExtra("request") != null)
		{
			getIntent().getStringExtra("request");
		}

		findViewById(R.id.addkeyboard).setOnClickListener(new AddKeyboardListener());
		findViewById(R.id.setkeyboard).setOnClickListener(new SetKeyboardListener());
		findViewById(R.id.setpref).setOnClickListener(new PrefListener());

		TextView info1View = (TextView) findViewById(R.id.info1);
		TextView info2View = (TextView) findViewById(R.id.info2);

		try
		{
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Html.fromHtml renders the h2 and h3 tags as headings in the TextView.
		String title = "<h2>My Unicode Keyboard</h2>" + "<h3>Version: " + version + "</h3>";
		info1View.setText(Html.fromHtml(title));

		info2View.setText(Html
				.fromHtml("<h2>Select keyboard</h2>"
						+ "<h3>Manually</h3>"
						+ "After installation completed, <br />"
						+ "go to #setting<br/>"
						+ "=>general management<br />"
						+ "=>language and input<br />"
						+ "=>add keyboard <br />" + "=>My Unicode Keyboard"));
	}

	class AddKeyboardListener implements View.OnClickListener
	{
		/**
		 * Bound to the enclosing activity when the listener is created, so onClick calls back into
		 * that instance.
		 */
		MainActivity activity = MainActivity.this;

		public void onClick(View v)
		{
			activity.openSettings();
		}

	} // AddKeyboardListener

	class SetKeyboardListener implements View.OnClickListener
	{
		MainActivity activity = MainActivity.this;

		public void onClick(View v)
		{
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Opens the system dialog for choosing the active keyboard; it changes no settings
			// itself.
			im.showInputMethodPicker();
		}

	} // SetKeyboardListener;

	class PrefListener implements View.OnClickListener
	{
		MainActivity activity = MainActivity.this;

		public void onClick(View v)
		{
			activity.openPref();
		}

	} // PrefListener;

	// 打开设置好的窗口
	private void openSettings()
	{
		// This action string is the value of Settings.ACTION_INPUT_METHOD_SETTINGS, the screen
		// where keyboards are enabled.
		Intent intent = new Intent("android.settings.INPUT_METHOD_SETTINGS");
		startActivity(intent);

	} // openSettings()

	// 打开preference的窗口
	private void openPref()
	{
		Intent Ipref = new Intent(this, MyUniPref.class);
		startActivity(Ipref);

	}

	// 打开设置界面
	private void openLanguage()
	{
		Intent settings = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
		startActivityForResult(settings, 0);
	}

	private void openBrowser()
	{ // open browser
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://www.vendor.example");
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * Get the appdation version by regex matching
	 * 
	 * @param patternString
	 *            a regular expression string
	 * @param inputString
	 *            the string to be matched
	 * @return the matched String; null if nothing is matched
	 * 
	 */
	private String getAppVersion(String patternString, String inputString)
	{
		try
		{
			// Returns group 1 of the first match anywhere in inputString, so the pattern needs at
			// least one capturing group; e.g. pattern "v(\\d+)" on "build v12" returns "12". An
			// invalid pattern is logged and gives null.
			Pattern pattern = Pattern.compile(patternString);
			if (pattern == null)
			{
				return null;
			}

			Matcher matcher = pattern.matcher(inputString);
			if (matcher != null && matcher.find())
			{
				return matcher.group(1);
			}
		} catch (PatternSyntaxException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取GooglePlayStore上应用的版本
	 */
	private String getPlayStoreAppVersion(String pkgUrl)
	{
		URL url = null;
		URLConnection connection = null;
		StringBuilder pageHtml = new StringBuilder();
		String appVersion = null;

		try
		{
			// A malformed URL leaves url null, and an openConnection failure leaves connection
			// null; either way the method returns null before any request is made.
			url = new URL(pkgUrl);
		} catch (MalformedURLException e)
		{
		}

		try
		{
			if (url != null)
			{
				connection = url.openConnection();
			}
		} catch (IOException e)
		{
		}

		if (connection == null)
		{
			return null;
		}
		connection.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6");

		BufferedReader in;

		try
		{
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			// Lines are appended without separators, so the page becomes one string. A read
			// failure is swallowed, and whatever was read so far is still matched.
			if (in != null)
			{
				String line = null;
				while ((line = in.readLine()) != null)
				{
					pageHtml.append(line);
				}
			}

		} catch (IOException e1)
		{
		}

		// The first pass finds the Current Version block and keeps only its group 1. The second
		// pass takes the text between the htlgb class marker and the next tag from that fragment.
		// No match at either step gives null.
		appVersion = getAppVersion(
				"<div[^>]*?>Current\\sVersion</div><span[^>]*?>(.*?)><div[^>]*?>(.*?)><span[^>]*?>(.*?)</span>",
				pageHtml.toString());

		if (appVersion == null)
		{
			return null;
		} else
		{
			appVersion = getAppVersion("htlgb\">([^<]*)</s", appVersion);
		}

		return appVersion;

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

}
