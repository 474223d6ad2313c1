/*
 * Implements an Android input method that draws its own keyboards and turns key presses into text
 * in the focused editor. onInitializeInterface builds every MyUniKeyboard layout, and reloadViews
 * then inflates one of several themed layouts that hold a main keyboard view and a separate emoji
 * keyboard view, both wired back to this service. Screen keys arrive in onKey and hardware keys in
 * onKeyDown, which feeds onKey through translateKeyDown. Typed characters either collect in the
 * mComposing buffer, shown as composing text, or are committed at once; a word separator commits
 * the buffer. Each buffer change sends the text to a spell checker, whose answers are posted to
 * the main thread and shown in the candidate view. mCurKeyboard, mCapsLock, the static keyboardID
 * and emojino carry the current layout state between these calls.
 */
package com.velrotia.myunikeyboard;

import adrt.ADRTLogCatReader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.voiceime.VoiceRecognitionTrigger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyUniKeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener, SpellCheckerSession.SpellCheckerSessionListener {
	/**
	 * Sentinel for a length that does not exist.
	 */
	private static final int NOT_A_LENGTH = -1;
	static final boolean PROCESS_HARD_KEYS = true;
	private InputMethodManager mInputMethodManager;

	/**
	 * Static, so these views are shared by every instance of the service in the process;
	 * reloadViews replaces them whenever it inflates a layout.
	 */
	private static MyUniKeyboardView mKeyboardView;
	private static MyUniKeyboardView mEmojiView;
	/**
	 * Meta key state (shift, alt and so on) kept across hardware key events by MetaKeyKeyListener,
	 * so a shift press can change the next key's character.
	 */
	private long mMetaState;

	private MyUniKeyboard mQwertyKeyboard;
	private MyUniKeyboard mAlphaNumKeyboard;
	private MyUniKeyboard mAlphaNumShiftKeyboard;
	private MyUniKeyboard mSymbolsKeyboard;
	private MyUniKeyboard mSymbolsShiftKeyboard;
	private MyUniKeyboard mMathGreekKeyboard;
	private MyUniKeyboard mMathGreekShiftKeyboard;
	private MyUniKeyboard mGermanKeyboard;
	/**
	 * Layout the service currently treats as active; it may be an emoji page, which the main
	 * keyboard view does not display.
	 */
	private MyUniKeyboard mCurKeyboard;

	private ImageButton mMIC;
	private boolean soundOnClick = false;
	/**
	 * Selects a layout in reloadViews: 1 to 6 pick distinct layouts, and any other value falls
	 * back to the one used for 6.
	 */
	private int keyboardTheme = 6;
	private boolean switchLanguageToAnother = false;

	private MyUniKeyboard mShanKeyboard;
	private MyUniKeyboard mShanShiftKeyboard;

	private MyUniKeyboard mEmoji1Keyboard;
	private MyUniKeyboard mEmoji2Keyboard;
	private MyUniKeyboard mEmoji3Keyboard;
	private MyUniKeyboard mEmoji4Keyboard;
	private MyUniKeyboard mEmoji5Keyboard;
	private MyUniKeyboard mEmoji6Keyboard;
	private MyUniKeyboard mEmoji7Keyboard;

	private long mLastShiftTime;
	private VoiceRecognitionTrigger mVoiceRecognitionTrigger;

	/**
	 * Completions supplied by the editor, used only while mCompletionOn is set and indexed by
	 * pickSuggestionManually.
	 */
	private CompletionInfo[] mCompletions;
	private boolean mCapsLock = false;
	/**
	 * True when typed characters go into mComposing, so suggestions can be requested before the
	 * text is committed.
	 */
	private boolean mPredictionOn;
	private boolean mCompletionOn;
	/**
	 * Width that the keyboards were last built for; onInitializeInterface rebuilds them only when
	 * getMaxWidth differs from it.
	 */
	private int mLastDisplayWidth;

	/**
	 * Characters that end a word, loaded from resources in onCreate; isWordSeparator checks key
	 * codes against it.
	 */
	private String mWordSeparators;
	private SpellCheckerSession mScs;
	/**
	 * Last list given to setSuggestions; pickSuggestionManually reads from it by index.
	 */
	private List<String> mSuggestions;

	// a view that contain keyboard (view) and/or candidate (view)
	private View mView;
	private View mTitle;
	private View mScrolltab;
	private View mEmojiScroll;

	private CandidateView mCandidateView;

	private Button sslcomunity;
	private Button about;

	/**
	 * Text typed but not yet committed; the editor shows it as composing text until commitTyped or
	 * a cursor move clears it.
	 */
	private StringBuilder mComposing = new StringBuilder();

	/**
	 * Layout family of the primary keyboard: 1 qwerty, 2 alphanum, 3 German, 4 Shan;
	 * getPrimaryKeyboard sets it and getImeLanguage and setPrimaryKeyboard read it.
	 */
	private static int keyboardID = 1;
	/**
	 * Index of the current emoji page, kept between 0 and maxemoji - 1 by the page keys in onKey.
	 */
	static int emojino = 0;
	static int maxemoji = 7;

	SharedPreferences sharedPref;
	/**
	 * Kept in a field because SharedPreferences holds listeners only weakly; a listener stored
	 * only in a local could be garbage-collected and stop receiving changes.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listener = new KeyboardThemeListener();

	public void onCreate() {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate();
		// The voice trigger listener calls updateVoiceImeStatus when the voice input's enabled
		// state changes.
		mVoiceRecognitionTrigger = new VoiceRecognitionTrigger(this);
		mVoiceRecognitionTrigger.register(new VoiceImeStatusListener());
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Reset here because static fields keep their values across service instances in the same
		// process.
		keyboardID = 1;
		emojino = 0;
		mWordSeparators = getResources().getString(R.string.word_separators);
		// The first spell checker session uses English; updateCandidates replaces it with a
		// default-locale session on the first buffer change.
		mScs = ((TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE)).newSpellCheckerSession(null, Locale.ENGLISH, this, true);
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPref.registerOnSharedPreferenceChangeListener(listener);

	}
	/**
	 * Reads the sound, language-switch and theme preferences into fields; onCreateInputView calls
	 * it before reloadViews so the chosen theme is used. The theme is stored as a string, so it
	 * must hold an integer for parseInt to succeed.
	 */
	void restorePref() {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPref != null) {
			soundOnClick = sharedPref.getBoolean("play_sound", false);
			switchLanguageToAnother = sharedPref.getBoolean("switch_language", false);
			keyboardTheme = Integer.parseInt(sharedPref.getString("keyboardtheme", "3"));
		}

	}
	void savePref() {
	}

	/**
	 * This is the point where you can do all of your UI initialization. It is called after creation and any configuration change.
	 */
	@Override
	public void onInitializeInterface() {
		// mAlphaNumKeyboard is null only before the first build, so a first call always builds;
		// later calls return early unless the usable width changed.
		if (mAlphaNumKeyboard != null) {
			// Configuration changes can happen after the keyboard gets recreated,
			// so we need to be able to re-build the keyboards if the available
			// space has changed.
			int displayWidth = getMaxWidth();
			// On the first call the width is never recorded here, so mLastDisplayWidth stays 0
			// until a later call with a nonzero width rebuilds the keyboards.
			if (displayWidth == mLastDisplayWidth) {
				return;
			}
			mLastDisplayWidth = displayWidth;
		}
		mAlphaNumKeyboard = new MyUniKeyboard(this, R.xml.alphanum);
		mQwertyKeyboard = new MyUniKeyboard(this, R.xml.english_us);
		mGermanKeyboard = new MyUniKeyboard(this, R.xml.german);
		mAlphaNumShiftKeyboard = new MyUniKeyboard(this, R.xml.shiftalphanum);
		mSymbolsKeyboard = new MyUniKeyboard(this, R.xml.symbols);
		mSymbolsShiftKeyboard = new MyUniKeyboard(this, R.xml.symbols_shift);
		mShanKeyboard = new MyUniKeyboard(this, R.xml.shan);
		mShanShiftKeyboard = new MyUniKeyboard(this, R.xml.shan_shift);
		mMathGreekKeyboard = new MyUniKeyboard(this, R.xml.mathgreek);
		mMathGreekShiftKeyboard = new MyUniKeyboard(this, R.xml.shiftmathgreek);

		mEmoji1Keyboard = new MyUniKeyboard(this, R.xml.emoji1);
		mEmoji2Keyboard = new MyUniKeyboard(this, R.xml.emoji2);
		mEmoji3Keyboard = new MyUniKeyboard(this, R.xml.emoji3);
		mEmoji4Keyboard = new MyUniKeyboard(this, R.xml.emoji4);
		mEmoji5Keyboard = new MyUniKeyboard(this, R.xml.emoji5);
		mEmoji6Keyboard = new MyUniKeyboard(this, R.xml.emoji6);
		mEmoji7Keyboard = new MyUniKeyboard(this, R.xml.emoji7);

		// The subtype's extra value picks the starting layout, for example an extra of "3" gives
		// the German keyboard and sets keyboardID to 3.
		setMyUniKeyboard(getPrimaryKeyboard(getSubtypeExtra()));

		// getPrimaryKeyboard never returns null once the keyboards above exist, so this branch is
		// a fallback to the keyboardID-based choice.
		if (mCurKeyboard == null) {
			setPrimaryKeyboard();
		}

	}

	private class KeyboardTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch-down on the main keyboard calls closing() on the view before the touch is
			// processed; returning false lets the view still handle the touch.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mKeyboardView.closing();
			}
			return false;
		}
	}

	private class WebsiteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			openBrowser("http://www.keyboard-maker.example");

		}

	}

	private class AboutClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			openActivity("about");

		}
	}

	private class VoiceImeStatusListener implements VoiceRecognitionTrigger.Listener {

		@Override
		public void onVoiceImeEnabledStatusChange() {
			updateVoiceImeStatus();
		}
	}
	private class MicClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mVoiceRecognitionTrigger.startVoiceRecognition(getImeLanguage());
		}
	}
	private class KeyboardThemeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Rebuild the views when the keyboard theme changes
			if (key.equals("keyboardtheme")) {
				// Reparses the theme and swaps in a freshly inflated view at once, so a theme
				// change shows without restarting input.
				keyboardTheme = Integer.parseInt(sharedPreferences.getString("keyboardtheme", "6"));
				setInputView(reloadViews());
			}

		}
	}

	/**
	 * Inflates the layout for keyboardTheme, stores its parts in the view fields and attaches
	 * mCurKeyboard and the first emoji page. It must run after onInitializeInterface has built the
	 * keyboards, or the views receive null keyboards.
	 */
	private View reloadViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Each case differs only in the layout and the ids of its two keyboard views; the title,
		// tabs, buttons and mic share ids across layouts.
		switch (keyboardTheme) {
			case (1):
				mView = layoutInflater.inflate(R.layout.emojiview11, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard11);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard11);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
				break;
			case 2:
				mView = layoutInflater.inflate(R.layout.emojiview12, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard12);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard12);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
				break;
			case 3:
				mView = layoutInflater.inflate(R.layout.emojiview21, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard21);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard21);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
				break;
			case 4:
				mView = layoutInflater.inflate(R.layout.emojiview22, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard22);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard22);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
				break;
			case 5:
				mView = layoutInflater.inflate(R.layout.emojiview31, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard31);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard31);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
				break;
			case 6:
				mView = layoutInflater.inflate(R.layout.emojiview41, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard41);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard41);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
				break;
			default:
				mView = layoutInflater.inflate(R.layout.emojiview41, null);
				mKeyboardView = (MyUniKeyboardView) mView.findViewById(R.id.keyboard41);
				mEmojiView = (MyUniKeyboardView) mView.findViewById(R.id.emojikeyboard41);
				mTitle = mView.findViewById(R.id.maintitle);
				mScrolltab = mView.findViewById(R.id.scrolltab);
				mEmojiScroll = mView.findViewById(R.id.emojiscroll);
				sslcomunity = (Button) mView.findViewById(R.id.sslcomunity);
				about = (Button) mView.findViewById(R.id.about);
				mMIC = (ImageButton) mView.findViewById(R.id.mic_button);
		}
		mView.invalidate();

		// Both views report keys to this service, so onKey sees main and emoji keys alike and
		// tells them apart by mCurKeyboard.
		mKeyboardView.setKeyboard(mCurKeyboard);
		mKeyboardView.setOnKeyboardActionListener(this);
		mKeyboardView.setPreviewEnabled(true);
		mKeyboardView.initEmoji(mView);

		mEmojiView.setKeyboard(mEmoji1Keyboard);
		mEmojiView.setOnKeyboardActionListener(this);
		// Key previews are on for the main keyboard and off for the emoji pages.
		mEmojiView.setPreviewEnabled(false);
		mEmojiView.initEmoji(mView);

		mKeyboardView.setOnTouchListener(new KeyboardTouchListener());
		sslcomunity.setOnClickListener(new WebsiteClickListener());
		about.setOnClickListener(new AboutClickListener());

		// The mic gets a click handler only when voice input is installed; otherwise it is removed
		// from the layout.
		if (mVoiceRecognitionTrigger.isInstalled()) {
			mMIC.setOnClickListener(new MicClickListener());
			updateVoiceImeStatus();
		} else {
			mMIC.setVisibility(View.GONE);
		}

		return mView;
	}
	@Override
	public View onCreateInputView() {
		// Preferences are reread before inflating, so the theme stored in keyboardTheme matches
		// the saved setting.
		restorePref();
		reloadViews();

		return mView;
	}

	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		// Inflates a new view each time input starts, so any theme or preference change applies to
		// the next editor.
		setInputView(onCreateInputView());
	}

	/**
	 * Maps keyboardID to the language tag passed to voice recognition; unknown ids fall back to
	 * the keyboardID 1 tag.
	 */
	private String getImeLanguage() {
		if (keyboardID == 1)
			return "en-US";
		else if (keyboardID == 2)
			return "my-MM";
		else if (keyboardID == 3)
			return "de";
		else if (keyboardID == 4)
			return "sh-SH";
		else
			return "en-US";
	}

	/**
	 * Returns the layout for a subtype id and records that id in keyboardID as a side effect; an
	 * unknown id such as 7 gives qwerty and keyboardID 1.
	 */
	private MyUniKeyboard getPrimaryKeyboard(int id) {
		MyUniKeyboard primaryKeyboard;

		switch (id) {
			case 1: {
				keyboardID = 1;
				primaryKeyboard = mQwertyKeyboard;
				break;
			}
			case 2: {
				keyboardID = 2;
				if (mMIC != null)
					mMIC.setVisibility(View.GONE);
				// Alphanum is the only family where the caps-lock flag selects a separate shifted
				// layout at this point.
				primaryKeyboard = (mCapsLock) ? mAlphaNumShiftKeyboard : mAlphaNumKeyboard;
				break;
			}
			case 3: {
				keyboardID = 3;
				primaryKeyboard = mGermanKeyboard;
				break;
			}
			case 4: {
				keyboardID = 4;
				primaryKeyboard = mShanKeyboard;
				break;
			}
			default: {
				keyboardID = 1;
				primaryKeyboard = mQwertyKeyboard;
				break;
			}
		}
		return primaryKeyboard;
	}

	/**
	 * Reads the current subtype's extra value as an integer. A null subtype gives 1, and a
	 * non-numeric extra leaves the default 1 because the parse exception is caught.
	 */
	private Integer getSubtypeExtra() {
		Integer subtypeExtra = 1;
		try {
			InputMethodSubtype inputMethodSubtype = mInputMethodManager.getCurrentInputMethodSubtype();
			if (inputMethodSubtype == null) {
				return new Integer(1);
			} else {
				subtypeExtra = Integer.valueOf(inputMethodSubtype.getExtraValue());
			}
		} catch (NumberFormatException e) {
			// ignore
		}
		return subtypeExtra;
	}

	/**
	 * Same parse for a given subtype; "4" gives 4, while an empty or textual extra gives 1.
	 */
	private Integer getSubtypeExtra(InputMethodSubtype inputMethodSubtype) {
		Integer subtypeExtra = 1;
		try {
			subtypeExtra = Integer.valueOf(inputMethodSubtype.getExtraValue());
		} catch (NumberFormatException e) {
			// ignore
		}
		return subtypeExtra;
	}

	protected void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype) {
		super.onCurrentInputMethodSubtypeChanged(subtype);

		// Switching subtype replaces the layout at once and clears caps, so the new layout starts
		// unshifted.
		mCurKeyboard = getPrimaryKeyboard(getSubtypeExtra(subtype));
		if (mCurKeyboard != null) {
			if (mKeyboardView != null) {
				mKeyboardView.setKeyboard(mCurKeyboard);
			}
			mCapsLock = false;
			mCurKeyboard.setShifted(false);
			final Resources resources = getResources();
			if (resources != null) {
				// Labels the space bar with the subtype's display name and the space icon.
				mCurKeyboard.setSpaceBarSubtypeName(getString(subtype.getNameResId()), resources.getDrawable(R.drawable.sym_keyboard_space));
			}
		}
	}

	/**
	 * Helper to send a key down / key up pair to the current editor.
	 */
	private void keyDownUp(int keyEventCode) {
		// The editor receives a full down/up pair, as if a physical key were pressed and released.
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	/**
	 * Delivers a separator key to the editor: newline becomes an Enter key event, digits become
	 * key events and other codes are committed as one character.
	 */
	private void sendKey(int keyCode) {
        switch (keyCode) {
        case '\n':
            keyDownUp(KeyEvent.KEYCODE_ENTER);
            break;
        default:
            // Digit characters map onto the consecutive digit key codes, so '7' becomes 55 - 48 +
            // KEYCODE_0, which is KEYCODE_7.
            if (keyCode >= '0' && keyCode <= '9') {
                keyDownUp(keyCode - '0' + KeyEvent.KEYCODE_0);
            } else {
                getCurrentInputConnection().commitText(String.valueOf((char) keyCode), 1);
            }
            break;
        }
    }

	public void handleEnter() {
		keyDownUp(KeyEvent.KEYCODE_ENTER);
	}

	/**
	 * Use this to monitor key events being delivered to the application. We get first crack at them, and can either resume them or let them continue to the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key; anything not handled here falls through to the
		// platform's default handling.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back closes the keyboard view's own open state first, such as a popup, and only
				// a first press, not a repeat, is handled that way.
				if (event.getRepeatCount() == 0 && mKeyboardView != null) {
					if (mKeyboardView.handleBack()) {
						return true;
					}
				}
				break;
			case KeyEvent.KEYCODE_ENTER:
				// Enter is left to the editor so it can act on it directly.
				return false;
			case KeyEvent.KEYCODE_DEL:
				// Delete with composing text edits the buffer through onKey instead of reaching
				// the editor as a raw key.
				if (mComposing.length() > 0) {
					onKey(Keyboard.KEYCODE_DELETE, null);
					return true;
				}
				break;
			default:
				// With prediction on, printable hardware keys are turned into characters and run
				// through onKey, so they compose like screen keys.
				if (mPredictionOn && translateKeyDown(keyCode, event)) {
					return true;
				}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	* Use this to monitor key events being delivered to the application.
	* We get first crack at them, and can either resume them or let them
	* continue to the app.
	*/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
	    // Translate key and shift key up
		if (mPredictionOn)
			mMetaState = MetaKeyKeyListener.handleKeyUp(mMetaState, keyCode, event);
		// Only key-up events change mMetaState here; the actual key-up is always passed on to the
		// platform.
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Helper function to commit any text being composed in to the editor.
	 */
	private void commitTyped(InputConnection inputConnection) {
		// With an empty buffer nothing is committed and the candidates stay as they are.
		if (mComposing.length() > 0) {
			inputConnection.commitText(mComposing, 1);
			// Clearing before updateCandidates makes that call clear the suggestion strip.
			mComposing.setLength(0);
			updateCandidates();
		}
	}

	/**
	 * Update the shift key state of the keyboard.
	 */
	private void updateShiftKeyState(EditorInfo attr) {
		if (attr != null && mKeyboardView != null && mCurKeyboard == mKeyboardView.getKeyboard()) {
			int caps = 0;
			EditorInfo ei = getCurrentInputEditorInfo();
			// Caps mode is queried only for a real text editor; a TYPE_NULL editor leaves caps at
			// 0.
			if (ei != null && ei.inputType != InputType.TYPE_NULL) {
				caps = getCurrentInputConnection().getCursorCapsMode(attr.inputType);
			}
			// A nonzero caps mode, such as at the start of a sentence, shifts the keyboard even
			// without caps lock.
			mKeyboardView.setShifted(mCapsLock || caps != 0);
		}
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
		// Editor completions are used only when mCompletionOn was set in onStartInput; otherwise
		// they are ignored.
		if (mCompletionOn) {
			mCompletions = completions;
			if (completions != null) {
				List<String> stringList = new ArrayList<String>();
				// Null entries are skipped, and a list that ends up empty does not clear the
				// candidates already shown.
				for (int i = 0; i < completions.length; i++) {
					CompletionInfo ci = completions[i];
					if (ci != null)
						stringList.add(ci.getText().toString());
				}
				if (stringList.size() > 0)
					setSuggestions(stringList, true, true);
			} else {
				setSuggestions(null, false, false);
			}
		}
	}

	/**
	 * Makes a layout current and applies the current caps state to the view's shift indicator.
	 */
	private void setMyUniKeyboard(MyUniKeyboard keyboard) {
		mCurKeyboard = keyboard;
		if (mKeyboardView != null) {
			mKeyboardView.setKeyboard(mCurKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		}
	}

	/**
	 * Returns to the primary layout of the current keyboardID; any other id leaves mCurKeyboard
	 * unchanged.
	 */
	private void setPrimaryKeyboard() {
		if (keyboardID == 2) {
			if (mCapsLock)
				setMyUniKeyboard(mAlphaNumShiftKeyboard);
			else
				setMyUniKeyboard(mAlphaNumKeyboard);
			if (mMIC != null)
				mMIC.setVisibility(View.GONE);
		} else if (keyboardID == 1) {
			setMyUniKeyboard(mQwertyKeyboard);
		} else if (keyboardID == 3) {
			setMyUniKeyboard(mGermanKeyboard);
		} else if (keyboardID == 4) {
			setMyUniKeyboard(mShanKeyboard);
		}
	}

	// Emoji Keyboard
	private boolean isEmojiKeyboard() {
		// Emoji pages are recognised by object identity with the seven page keyboards.
		return (mCurKeyboard != null && (mCurKeyboard == mEmoji1Keyboard || mCurKeyboard == mEmoji2Keyboard || mCurKeyboard == mEmoji3Keyboard
				|| mCurKeyboard == mEmoji4Keyboard || mCurKeyboard == mEmoji5Keyboard || mCurKeyboard == mEmoji6Keyboard || mCurKeyboard == mEmoji7Keyboard));
	}

	/**
	 * Page indices 0 to 6 select the seven pages; any other index keeps the current layout but
	 * still reloads it into the emoji view.
	 */
	private void setEmojiKeyboard(int i) {
		switch (i) {
			case 0:
				mCurKeyboard = mEmoji1Keyboard;
				break;
			case 1:
				mCurKeyboard = mEmoji2Keyboard;
				break;
			case 2:
				mCurKeyboard = mEmoji3Keyboard;
				break;
			case 3:
				mCurKeyboard = mEmoji4Keyboard;
				break;
			case 4:
				mCurKeyboard = mEmoji5Keyboard;
				break;
			case 5:
				mCurKeyboard = mEmoji6Keyboard;
				break;
			case 6:
				mCurKeyboard = mEmoji7Keyboard;
				break;

		}
		if (mEmojiView != null) {
			mEmojiView.setKeyboard(mCurKeyboard);
		}
	}

	/**
	 * Chooses a system key-click sound by key type: delete, done or Enter (10), space (32), and a
	 * standard click for the rest.
	 */
	private void playClick(int keyCode) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
			case Keyboard.KEYCODE_DELETE:
				am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
				break;
			case Keyboard.KEYCODE_DONE:
			case 10: // Enter
				am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
				break;
			case 32: // Space
				am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
				break;
			default:
				am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		// The connection is read once and used by the branches below.
		InputConnection inputConnection = getCurrentInputConnection();

		// Separators are checked before the switch, so a code found among the separators never
		// reaches a case of the same value, such as 10.
		if (isWordSeparator(primaryCode)) {
			if (mComposing.length() > 0) {
				commitTyped(getCurrentInputConnection());
			}
			// The buffer is committed first so the separator lands after the word, not inside it.
			sendKey(primaryCode);
			updateShiftKeyState(getCurrentInputEditorInfo());
		}
		else {
			switch (primaryCode) {
				case Keyboard.KEYCODE_DELETE:
					handleBackspace(inputConnection);
					break;
				case Keyboard.KEYCODE_MODE_CHANGE:
					// Mode change toggles between the symbols layouts and the primary layout; caps
					// is then cleared for both directions.
					if (mCurKeyboard == mSymbolsKeyboard || mCurKeyboard == mSymbolsShiftKeyboard) {
						setPrimaryKeyboard();
					} else {
						setMyUniKeyboard(mSymbolsKeyboard);
					}
					mCapsLock = false;
					mKeyboardView.setShifted(mCapsLock);
					break;
				case Keyboard.KEYCODE_ALT:
					// Alt toggles the math/Greek layouts the same way.
					if (mCurKeyboard == mMathGreekShiftKeyboard || mCurKeyboard == mMathGreekKeyboard) {
						setPrimaryKeyboard();
					} else {
						setMyUniKeyboard(mMathGreekKeyboard);
					}
					mCapsLock = false;
					mKeyboardView.setShifted(mCapsLock);
					break;
				case Keyboard.KEYCODE_SHIFT:
					handleShift();
					mKeyboardView.invalidateAllKeys();
					break;
				// The toggle swaps which view is visible; the main view keeps its layout while
				// hidden, and setPrimaryKeyboard restores mCurKeyboard on return.
				case MyUniKeyboardView.KEYCODE_CHANGEPRI:
					// Toggle between the emoji keyboard and the primary keyboard
					if (!isEmojiKeyboard()) {
						// emojino survives the toggle, so reopening emoji returns to the last page
						// used.
						setEmojiKeyboard(emojino);
						// Restore Emoji Phase
						mEmojiView.setKeyboard(mCurKeyboard);
						mEmojiView.setVisibility(View.VISIBLE);
						mScrolltab.setVisibility(View.VISIBLE);
						mEmojiScroll.setVisibility(View.VISIBLE);
						mKeyboardView.setVisibility(View.GONE);
						mTitle.setVisibility(View.GONE);
					} else {
						setPrimaryKeyboard();
						mEmojiView.setVisibility(View.GONE);
						mScrolltab.setVisibility(View.GONE);
						mEmojiScroll.setVisibility(View.GONE);
						mKeyboardView.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.VISIBLE);
					}
					mCapsLock = false;
					break;
				case -12:
					emojino++;
					// Next page wraps around: from page 6, 7 % 7 gives page 0.
					emojino = emojino % maxemoji;
					setEmojiKeyboard(emojino);
					mCapsLock = false;
					break;
				case -11:
					emojino--;
					// Previous page wraps the other way: from page 0, -1 becomes maxemoji - 1,
					// page 6.
					if (emojino < 0)
						emojino = maxemoji - 1 ;
					setEmojiKeyboard(emojino);
					mCapsLock = false;
					break;
				// Language switching is left to the input method manager; see
				// handleLanguageSwitch.
				case MyUniKeyboardView.KEYCODE_LANGUAGE_SWITCH:
					handleLanguageSwitch();
					break;
				// Reached only when newline is not one of the word separators.
				case 10:
					handleEnter();
					break;
				case -15:
				case -16:
				case -17:
				case -18:
				case -19:
				case -20:
				case -21:
				case -22:
					// Direct page keys map by negation: -15 selects page 0 and -21 selects page 6.
					emojino = -primaryCode - 15;
					setEmojiKeyboard(emojino);
					mCapsLock = false;
					break;
				default:
					// Emoji keys carry full code points, so Character.toChars turns values above
					// the 16-bit range into two chars.
					if (isEmojiKeyboard()) {
						if (mPredictionOn) {
							mComposing.append(Character.toChars(primaryCode));
							inputConnection.setComposingText(mComposing, 1);
							updateShiftKeyState(getCurrentInputEditorInfo());
							updateCandidates();
						}
						else {
						    inputConnection.commitText(
							    String.valueOf(Character.toChars(primaryCode)), 1);
						}
					}
					else {
						// Non-emoji characters go through shift handling and the composing buffer.
						handleCharacter(inputConnection, primaryCode, keyCodes);
					}
					break;
			}
		}
	}

	/**
	 * Opens a link in a browser; a service has no activity task of its own, so NEW_TASK is
	 * required to start the activity.
	 */
	private void openBrowser(String destwebsite) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(destwebsite));
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		browserIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(browserIntent);
	}

	/**
	 * Starts MainActivity from the service, telling it which screen to show through the "request"
	 * extra: "about" for that argument and "sslcommunity" for any other value.
	 */
	private void openActivity(String aboutWindows) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		if (aboutWindows.equals("about"))
			intent.putExtra("request", "about");
		else
			intent.putExtra("request", "sslcommunity");
		startActivity(intent);
	}

	/**
	 * Toggles shift for the layout the view is showing. Qwerty and German flip shift on the same
	 * object, while the other families switch to a separate shifted layout. Layouts not listed,
	 * such as emoji pages, are left as they are.
	 */
	private void handleShift() {
		if (mKeyboardView == null) {
			return;
		}

		Keyboard currentKeyboard = mKeyboardView.getKeyboard();
		// For these layouts the new caps state is the inverse of what the view shows, so each
		// press flips it.
		if (mQwertyKeyboard == currentKeyboard) {
			// Alphabet keyboard
			mCapsLock = !mKeyboardView.isShifted();
			mQwertyKeyboard.setShifted(mCapsLock);
			mKeyboardView.setShifted(mCapsLock);
		} else if (mGermanKeyboard == currentKeyboard) {
			// German Alphabet keyboard
			mCapsLock = !mKeyboardView.isShifted();
			mGermanKeyboard.setShifted(mCapsLock);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mAlphaNumKeyboard) {
			// For paired layouts the unshifted one always goes to its shifted twin with caps on,
			// and the twin always goes back with caps off.
			mCapsLock = true;
			mAlphaNumShiftKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mAlphaNumShiftKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mAlphaNumShiftKeyboard) {
			mCapsLock = false;
			mAlphaNumKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mAlphaNumKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mShanKeyboard) {
			mCapsLock = true;
			mShanShiftKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mShanShiftKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mShanShiftKeyboard) {
			mCapsLock = false;
			mShanKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mShanKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mSymbolsKeyboard) {
			mCapsLock = true;
			mSymbolsShiftKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mSymbolsShiftKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mSymbolsShiftKeyboard) {
			mCapsLock = false;
			mSymbolsKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mSymbolsKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mMathGreekKeyboard) {
			mCapsLock = true;
			mMathGreekShiftKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mMathGreekShiftKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		} else if (currentKeyboard == mMathGreekShiftKeyboard) {
			mCapsLock = false;
			mMathGreekKeyboard.setShifted(mCapsLock);
			setMyUniKeyboard(mMathGreekKeyboard);
			mKeyboardView.setShifted(mCapsLock);
		}

	}

	/**
	 * Deletes one unit of input: from the buffer if it has text, otherwise from the editor through
	 * a delete key event.
	 */
	private void handleBackspace(InputConnection inputConnection) {
		final int length = mComposing.length();
		if (length > 1) {
			// 'Composing range' mode (Faster)
			mComposing.delete(length - 1, length);
			// With more than one buffered character only the composing text shrinks, for example
			// "abc" to "ab", without touching committed text.
			inputConnection.setComposingText(mComposing, 1);
			updateCandidates();
		}
		else if (length > 0) {
			// 'Committing String' mode 
			mComposing.setLength(0);
			// Committing an empty string replaces the last composing character and ends the
			// composing region.
			inputConnection.commitText("", 0);
			updateCandidates();
		}
		else {
			// 'Key Event' mode
			keyDownUp(KeyEvent.KEYCODE_DEL);
		}
		// Shift is recomputed because deleting can move the cursor back to a sentence start.
		updateShiftKeyState(getCurrentInputEditorInfo());

	}

	/**
	 * Sends one character, turned to uppercase when the keyboard is visible and shifted; with
	 * prediction on it joins the composing buffer, otherwise it is committed at once.
	 */
	private void handleCharacter(InputConnection inputConnection, int primaryCode, int[] keyCodes) {
		if (isInputViewShown() && mKeyboardView.isShifted())
			primaryCode = Character.toUpperCase(primaryCode);

		if (mPredictionOn) {
			// The cast keeps only the low 16 bits of the code.
			mComposing.append((char) primaryCode);
			inputConnection.setComposingText(mComposing, 1);
			updateShiftKeyState(getCurrentInputEditorInfo());
			updateCandidates();
		} else {
			inputConnection.commitText(String.valueOf((char) primaryCode), 1);
		}
	}

	private void handleLanguageSwitch() {
		// The second argument is true when the preference is off, which limits switching to this
		// input method's own subtypes; when it is on, switching may move to other input methods.
		mInputMethodManager.switchToNextInputMethod(getToken(), !switchLanguageToAnother);
	}

	public void pickDefaultCandidate() {
		pickSuggestionManually(0);
	}

	/**
	 * Uses editor completions when they are active and the index is in range; otherwise it
	 * replaces the buffer with the spell-checker suggestion at that index and commits it.
	 */
	public void pickSuggestionManually(int wordIndex) {
		if (mCompletionOn && mCompletions != null && wordIndex >= 0 && wordIndex < mCompletions.length) {
			CompletionInfo ci = mCompletions[wordIndex];
			getCurrentInputConnection().commitCompletion(ci);
			if (mCandidateView != null) {
				mCandidateView.clear();
			}
			updateShiftKeyState(getCurrentInputEditorInfo());
		} else if (mComposing.length() > 0) {
			// The index must be within mSuggestions, since get throws for one past its end.
			if (mPredictionOn && mSuggestions != null && wordIndex >= 0) {
				mComposing.replace(0, mComposing.length(), mSuggestions.get(wordIndex));
			}
			commitTyped(getCurrentInputConnection());
		}
	}

	private void updateCandidates() {
		// While editor completions are active, the candidate strip belongs to them and spell-check
		// results are not requested.
		if (!mCompletionOn) {
			if (mComposing.length() > 0) {
				ArrayList<String> list = new ArrayList<String>();
				list.add(mComposing.toString());
				// Each update closes the last spell checker session and opens a new one for the
				// default locale. Only keyboardID 1 asks for suggestions, at most 5 per word. The
				// results arrive later through onGetSentenceSuggestions.
				if (mScs != null)
					mScs.close();
				// The session is replaced on every buffer change so only the newest word's request
				// is live; a null locale lets the service use its default.
				mScs = ((TextServicesManager) getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE)).newSpellCheckerSession(null, (Locale) null, this, true);
				if (keyboardID == 1 && mScs != null)
					mScs.getSentenceSuggestions(new TextInfo[] { new TextInfo(mComposing.toString()) }, 5);
			} else {
				// An empty buffer clears the strip.
				setSuggestions(null, false, false);
			}
		}
	}

	/**
	 * Stores the list and passes it to the candidate view. The strip is shown when the list is
	 * non-empty or the extract view is up, and is never hidden here.
	 */
	public void setSuggestions(List<String> suggestions, boolean completions, boolean typedWordValid) {
		if (suggestions != null && suggestions.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		mSuggestions = suggestions;
		if (mCandidateView != null) {
			mCandidateView.setSuggestions(suggestions, completions, typedWordValid);
		}
	}

	private boolean isAlphabet(int code) {
		if (java.lang.Character.isLetter(code)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the window token that switchToNextInputMethod needs, returning null if the input
	 * window or its Window does not exist yet.
	 */
	private IBinder getToken() {
		final Dialog dialog = getWindow();
		if (dialog == null) {
			return null;
		}
		final Window window = dialog.getWindow();
		if (window == null) {
			return null;
		}
		return window.getAttributes().token;
	}

	/**
	 * Shows the mic only when voice input is installed, and greys it out while that input is
	 * disabled.
	 */
	private void updateVoiceImeStatus() {
		if (mMIC != null) {
			if (mVoiceRecognitionTrigger.isInstalled()) {
				mMIC.setVisibility(View.VISIBLE);
				if (mVoiceRecognitionTrigger.isEnabled()) {
					mMIC.setEnabled(true);
				} else {
					// Suddenly Voice IME is disabled.
					mMIC.setEnabled(false);
				}
			} else {
				mMIC.setVisibility(View.GONE);
			}
			mView.invalidate();
		}
	}

	@Override
	public View onCreateCandidatesView() {
		// The candidate view calls back into this service, for example through
		// pickSuggestionManually, when a suggestion is tapped.
		mCandidateView = new CandidateView(this);
		mCandidateView.setService(this);
		return mCandidateView;
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		// Never run in full-screen mode.
		return false;
	}

	/**
	 * Resets composing and prediction state for a new editor, then picks a layout from the
	 * editor's input class and sets prediction and completion flags from its variation and flags.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);

		mComposing.setLength(0);
		updateCandidates();

		// Meta state is kept across a restart of the same editor and cleared only for new input.
		if (!restarting) {
			// Clear shift states.
			mMetaState = 0;
		}

		mPredictionOn = false;
		mCompletionOn = false;
		mCompletions = null;

		if (mVoiceRecognitionTrigger != null) {
			mVoiceRecognitionTrigger.onStartInputView();
		}

		// The class bits of inputType decide the layout: text keeps the keyboardID family, while
		// number, date and phone editors get symbols.
		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {

			case InputType.TYPE_CLASS_TEXT:
				// Burmese Keyboard
				if (keyboardID == 2) {
					if (mCapsLock) {
						setMyUniKeyboard(mAlphaNumShiftKeyboard);
					} else
						setMyUniKeyboard(mAlphaNumKeyboard);
				}
				else if (keyboardID == 4) {
					if (mCapsLock) {
						setMyUniKeyboard(mShanShiftKeyboard);
					} else
						setMyUniKeyboard(mShanKeyboard);
				} else if (keyboardID == 1) {
					// Default English Keyboard
					setMyUniKeyboard(mQwertyKeyboard);
				} else if (keyboardID == 3) {
					setMyUniKeyboard(mGermanKeyboard);
				}

				// Prediction starts on for text and is switched off below for addresses, URIs,
				// auto-complete, no-suggestion and password fields.
				mPredictionOn = true;

				// We are now going to initialize our state based on the type of
				// text being edited.
				switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {
					// Email and URI fields get characters committed directly, with no composing.
					case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
					case InputType.TYPE_TEXT_VARIATION_URI:
					case InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS:
						mPredictionOn = false;
						break;
				}

				// The editor provides its own completions.
				if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
					// When the editor offers its own completions, they are shown only in
					// fullscreen mode.
					mPredictionOn = false;
					mCompletionOn = isFullscreenMode();
				}

				if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS) != 0) {
					mPredictionOn = false;
					mCompletionOn = isFullscreenMode();
				}

				// We need to check on the type of text editing box has focus.
				switch (attribute.inputType & InputType.TYPE_MASK_VARIATION) {

					// Password fields turn off both prediction and completions, so typed text is
					// never buffered or sent for suggestions.
					case InputType.TYPE_TEXT_VARIATION_PASSWORD:
					case InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
						mPredictionOn = false;
						mCompletionOn = false;
						break;
				}

				updateShiftKeyState(attribute);

				break;

			// Number and date/time fields start on the symbols layout, which is set without
			// updating the view.
			case InputType.TYPE_CLASS_NUMBER:
			case InputType.TYPE_CLASS_DATETIME:
				// Keypad or date/time editing boxes.
				mCurKeyboard = mSymbolsKeyboard;
				mPredictionOn = false;
				break;

			case InputType.TYPE_CLASS_PHONE:
				// Phone numbers.
				mCurKeyboard = mSymbolsKeyboard;
				mPredictionOn = false;
				break;

			// Other classes use the layout of the current subtype, which also resets keyboardID.
			default:
				// For all unknown input types, default to the primary keyboard.
				mCurKeyboard = getPrimaryKeyboard(getSubtypeExtra());
				updateShiftKeyState(attribute);
		}

		// Get IME options
		mCurKeyboard.setImeOptions(getResources(), attribute.imeOptions);

	}

	@Override
	public void onFinishInput() {
		// Leaving an editor drops uncommitted text, hides the candidates and returns the keyboard
		// to its primary layout.
		super.onFinishInput();

		// Clear current composing text and candidates.
		mComposing.setLength(0);
		updateCandidates();

		// We only hide the candidates window when finishing input on
		// a particular editor, to avoid popping the underlying application
		// up and down if the user is entering text into the bottom of
		// its window.
		setCandidatesViewShown(false);

		setPrimaryKeyboard();
		if (mKeyboardView != null) {
			mKeyboardView.closing();
		}
	}

	/**
	 * This handles the main interesting cases where the user's current cursor position in the text they are editing.
	 */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int candidatesStart, int candidatesEnd) {
		// Keeps the buffer only while the cursor sits at the end of the composing region.
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);

		// If the current selection in the text view changes, we should
		// clear whatever candidate text we have.
		if (mComposing.length() > 0 && (newSelStart != candidatesEnd || newSelEnd != candidatesEnd)) {
			mComposing.setLength(0);
			updateCandidates();
			InputConnection ic = getCurrentInputConnection();
			if (ic != null) {
				ic.finishComposingText();
			}
		}
	}

	/**
	 * Turns a hardware key into a character using the tracked meta state and passes it to onKey,
	 * returning false when the key gives no character or there is no connection.
	 */
	private boolean translateKeyDown(int keyCode, KeyEvent event) {
		// Meta state is updated before reading the character so a held shift applies to this key,
		// then adjusted so a one-shot shift is cleared after it.
		mMetaState = MetaKeyKeyListener.handleKeyDown(mMetaState, keyCode, event);
		int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(mMetaState));
		mMetaState = MetaKeyKeyListener.adjustMetaAfterKeypress(mMetaState);
		InputConnection ic = getCurrentInputConnection();
		if (c == 0 || ic == null) {
			return false;
		}

		// A dead key reports its accent with the combining flag set; the mask keeps only the
		// accent so it can be joined with the next key.
		if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
			c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
		}

		if (mComposing.length() > 0) {
			char accent = mComposing.charAt(mComposing.length() - 1);
			// getDeadChar joins the last composed character with this one. If they join into a new
			// character, for example an accent followed by a base letter, the last character is
			// dropped and the composed character takes its place. A result of 0, or the last
			// character itself (as for a space or the same key again), means they do not combine,
			// and both are kept.
			int composed = KeyEvent.getDeadChar(accent, c);

			if (composed != 0 && composed != accent) {
				c = composed;
				mComposing.setLength(mComposing.length() - 1);
			}
		}

		// The result goes through onKey, so separators commit and letters compose just as with
		// screen keys.
		onKey(c, null);
		return true;
	}

	private String getWordSeparators() {
		return mWordSeparators;
	}

	/**
	 * Takes the code's low 16 bits as a char and checks whether that char appears in the separator
	 * string.
	 */
	public boolean isWordSeparator(int code) {
		String separators = getWordSeparators();
		return separators.contains(String.valueOf((char) code));
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] results) {
		// Gathers every suggestion of every result into one list, in order.
		final List<String> suggestions = new ArrayList<String>();
		for (int i = 0; i < results.length; ++i) {
			final int len = results[i].getSuggestionsCount();
			for (int j = 0; j < len; ++j) {
				suggestions.add(results[i].getSuggestionAt(j));
			}
		}

		// The list is posted to the main looper so setSuggestions updates the views on the UI
		// thread; an empty list leaves the current strip unchanged.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (suggestions.size() > 0) {
					setSuggestions(suggestions, true, true);
				}
			}
		});
	}

	/**
	 * Appends every suggestion of one SuggestionsInfo to the list in order.
	 */
	private void dumpSuggestionsInfoInternal(final List<String> suggestions, final SuggestionsInfo si, final int offset, final int length) {
		final int len = si.getSuggestionsCount();
		for (int j = 0; j < len; ++j) {
			suggestions.add(si.getSuggestionAt(j));
		}
	}

	@Override
	public void onGetSentenceSuggestions(final SentenceSuggestionsInfo[] results) {
		// Null results or null entries add nothing; if no suggestions remain, the current strip is
		// kept.
		if (results == null) {
			return;
		}
		final ArrayList<String> suggestions = new ArrayList<String>();
		for (int i = 0; i < results.length; ++i) {
			final SentenceSuggestionsInfo ssi = results[i];
			if (ssi == null) {
				continue;
			}
			for (int j = 0; j < ssi.getSuggestionsCount(); ++j) {
				dumpSuggestionsInfoInternal(suggestions, ssi.getSuggestionsInfoAt(j), ssi.getOffsetAt(j), ssi.getLengthAt(j));
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (suggestions.size() > 0) {
					setSuggestions(suggestions, true, true);
				}
			}
		});
	}

	/**
	 * Releases the voice listener and the spell checker session before the service ends.
	 */
	@Override
	public void onDestroy() {
		if (mVoiceRecognitionTrigger != null) {
			mVoiceRecognitionTrigger.unregister(this);
		}
		if (mScs != null) {
			mScs.close();
		}
		super.onDestroy();
	}

	// Implementation of KeyboardViewListener
	public void onPress(int primaryCode) {
		// Clicks sound only when the play-sound preference was on the last time it was read.
		if (soundOnClick) {
			playClick(primaryCode);
		}
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		// The batch edit makes committing the buffer and inserting the text reach the editor as
		// one change.
		ic.beginBatchEdit();
		if (mComposing.length() > 0) {
			commitTyped(ic);
		}
		ic.commitText(text, 1);
		ic.endBatchEdit();
		updateShiftKeyState(getCurrentInputEditorInfo());
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
		// A right swipe accepts the first candidate while either suggestion mode is on.
		if (mCompletionOn || mPredictionOn) {
			pickDefaultCandidate();
		}
	}

	@Override
	public void swipeUp() {
	}

}
