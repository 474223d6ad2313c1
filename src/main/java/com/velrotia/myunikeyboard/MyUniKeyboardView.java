/*
 * Draws and drives a soft keyboard view that adds long-press alternate characters, small hint
 * labels and themed key backgrounds, and wires the buttons of an emoji panel. The current
 * input-method subtype's extra value, parsed as a number by getSubtypeExtra, picks which pair of
 * parallel character tables applies: 1 uses the US pair, 3 the De pair, and the Sym pair is tried
 * for every subtype. onLongPress sends the alternate character for a key, and onDraw paints that
 * same alternate on the key face, so both read the same tables. initEmoji must be called with the
 * inflated panel view before its buttons respond.
 */
package com.velrotia.myunikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageButton;

public class MyUniKeyboardView extends CustomKeyboardView {
	/**
	 * Custom key codes passed to the action listener. They are negative, so they cannot clash with
	 * the character codes that long-press sends as positive char values.
	 */
	static final int KEYCODE_OPTIONS = -100;
	static final int KEYCODE_MATHGREEK = -6;
	static final int KEYCODE_LANGUAGE_SWITCH = -101;
	static final int KEYCODE_CHANGEPRI = -7;
	private InputMethodSubtype subtype;
	/**
	 * Default theme. onDraw overwrites it from the keyboardtheme preference on every draw, and
	 * only 7, 8 and 9 change how keys are painted.
	 */
	private int keyboardTheme=6; 
	/**
	 * Runs the delete auto-repeat. The repeat stops only through removeCallbacks on this same
	 * handler.
	 */
	private Handler mHandler= new Handler();
	/**
	 * Parallel tables: the character at index i of each base string maps to the one at index i of
	 * its alt string, so the lengths must match. For example 'q' at index 0 maps to '@' and 'w'
	 * maps to '#'.
	 */
	String US="qwertyuiop"; String altUS="@#$&_-+=^%";
	String De="aeous";String altDe="äëöüß";
	String Sym="α⊂⊃0987654321";String altSym="∀⊆⊇⅒⅑⅛⅐⅙⅕¼⅓½⅔"; 
	
	  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
	 

	public MyUniKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyUniKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	  
    /**
     * Returns the subtype's extra value as an integer and caches the current subtype in the field.
     * It falls back to 1, the US table, when there is no input method manager, no current subtype,
     * or the extra is not a number.
     */
    private Integer getSubtypeExtra() {
    	    try {
    	      if (mInputMethodManager == null)
    	        mInputMethodManager = (InputMethodManager) mContext
    	            .getSystemService(Context.INPUT_METHOD_SERVICE);
    	      if (mInputMethodManager == null)
    	        return new Integer(1);
    	      subtype = mInputMethodManager.getCurrentInputMethodSubtype();
    	      if (subtype == null)
    	    	  return new Integer(1);
    	      return Integer.valueOf(subtype.getExtraValue());
    	    }
    	    catch (NumberFormatException e) {
    	    	return new Integer(1);
    	    }
    	  }
    
    public void initEmoji(View inputView) {
    	
    	// front delete
    	
		inputView.findViewById(R.id.delete).setOnTouchListener(new View.OnTouchListener() {

		    // Sends a delete now and then reschedules itself every 200 ms until finger up or a
		    // cancelled touch removes it.
		    Runnable mAction = new Runnable() {
		        public void run() {
		        	
		        	getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_DELETE, null);
		            mHandler.postDelayed(this, 200);
		        }
		    };

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                // The first delete fires after 20 ms, then mAction reposts itself every
		                // 200 ms. Holding for one second sends deletes at 20, 220, 420, 620 and
		                // 820 ms.
		                mHandler.postDelayed(mAction, 20);
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		                mHandler.removeCallbacks(mAction);
		                break;
		        }
		        // Consuming every event keeps the later UP or CANCEL coming to this listener,
		        // which is the only place the repeat is stopped.
		        return true;
		    }
		});
    	
    	//change keyboard
    	inputView.findViewById(R.id.changekeyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	getOnKeyboardActionListener().onKey(KEYCODE_CHANGEPRI, null);
            }
        });
    	
    	//emoji
    	
		final ImageButton emoji1 = (ImageButton) inputView.findViewById(R.id.emoji1);
		final ImageButton emoji2 = (ImageButton) inputView.findViewById(R.id.emoji2);
		final ImageButton emoji3 = (ImageButton) inputView.findViewById(R.id.emoji3);
		final ImageButton emoji4 = (ImageButton) inputView.findViewById(R.id.emoji4);
		final ImageButton emoji5 = (ImageButton) inputView.findViewById(R.id.emoji5);
		final ImageButton emoji6 = (ImageButton) inputView.findViewById(R.id.emoji6);
		final ImageButton emoji7 = (ImageButton) inputView.findViewById(R.id.emoji7);
		
		// Pressed state is inverted here: the selected tab is the one left unpressed, starting
		// with the first. Each click below sends its own code from -15 to -21 and unpresses only
		// its own button.
		emoji1.setPressed(false);emoji2.setPressed(true);emoji3.setPressed(true);emoji4.setPressed(true);emoji5.setPressed(true);
		emoji6.setPressed(true);emoji7.setPressed(true);
		emoji1.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-15, null);emoji1.setPressed(false);emoji2.setPressed(true);emoji3.setPressed(true);
		emoji4.setPressed(true);emoji5.setPressed(true);emoji6.setPressed(true);emoji7.setPressed(true);
		}});
		emoji2.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-16, null);emoji1.setPressed(true);emoji2.setPressed(false);emoji3.setPressed(true);
		emoji4.setPressed(true);emoji5.setPressed(true);emoji6.setPressed(true);emoji7.setPressed(true);
		}});
		emoji3.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-17, null);emoji1.setPressed(true);emoji2.setPressed(true);emoji3.setPressed(false);
		emoji4.setPressed(true);emoji5.setPressed(true);emoji6.setPressed(true);emoji7.setPressed(true);
		}});
		emoji4.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-18, null);emoji1.setPressed(true);emoji2.setPressed(true);emoji3.setPressed(true);
		emoji4.setPressed(false);emoji5.setPressed(true);emoji6.setPressed(true);emoji7.setPressed(true);
		}});
		emoji5.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-19, null);emoji1.setPressed(true);emoji2.setPressed(true);emoji3.setPressed(true);
		emoji4.setPressed(true);emoji5.setPressed(false);emoji6.setPressed(true);emoji7.setPressed(true);
		}});
		emoji6.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-20, null);emoji1.setPressed(true);emoji2.setPressed(true);emoji3.setPressed(true);
		emoji4.setPressed(true);emoji5.setPressed(true);emoji6.setPressed(false);emoji7.setPressed(true);
		}});
		emoji7.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
		getOnKeyboardActionListener().onKey(-21, null);emoji1.setPressed(true);emoji2.setPressed(true);emoji3.setPressed(true);
		emoji4.setPressed(true);emoji5.setPressed(true);emoji6.setPressed(true);emoji7.setPressed(false);
		}});
		
		
		
	}

    @Override protected boolean onLongPress(Keyboard.Key popupKey) {
    	// Read once per long press, so the table matches the subtype that is active right now.
    	int subtypenumber=getSubtypeExtra();
    	
        // Long-pressing the cancel key sends KEYCODE_OPTIONS instead of looking up an alternate.
        if (popupKey.codes[0]!=Keyboard.KEYCODE_CANCEL){
        	String chars,altChars;
        	
        	 // The symbol table is tried first for every subtype. For example, long-pressing '1'
        	 // (index 12) sends '⅔'.
        	 chars = Sym; 
        	 altChars = altSym; 
        	    for (int i = 0; i < chars.length(); i++) {
        	    	if (popupKey.codes[0]==chars.charAt(i)) {
                   	     getOnKeyboardActionListener().onKey(altChars.charAt(i), null); return true;    	            
        	    	}
                }
        	if (subtypenumber==1){ 
        	 chars = US; 
        	 altChars = altUS; 
        	    for (int i = 0; i < chars.length(); i++) {
        	    	if (popupKey.codes[0]==chars.charAt(i)) {
                   	     getOnKeyboardActionListener().onKey(altChars.charAt(i), null); return true;    	            
        	    	}
                }
        	}
        	else if (subtypenumber==3){ 
        	 // Subtype 3: 'a' sends 'ä' and 'u' sends 'ü'. Subtypes other than 1 and 3 get only
        	 // the symbol table.
        	 chars = De; 
        	 altChars = altDe; 
        	    for (int i = 0; i < chars.length(); i++) {
        	    	if (popupKey.codes[0]==chars.charAt(i)) {
                     	     getOnKeyboardActionListener().onKey(altChars.charAt(i), null); return true;    	            
        	    	}
                }
        	}
        	
        	// No table matched, so the superclass handles the long press.
        	return super.onLongPress(popupKey);
        }
        else {
            getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
            // Returning true ensures that the UP event will get eaten and not 
            // accidentally sent to the application.
            return true;
        }
    }

    /**
     * Ignores the given subtype. A redraw is enough because onDraw reads the current subtype
     * itself.
     */
    void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
        invalidateAllKeys();
    }

	@Override
	public void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Read on each draw, so a theme change in settings shows at the next redraw.
		keyboardTheme = Integer.parseInt(sharedPref.getString("keyboardtheme", "6"));
		// Sizes below are in dp scaled by density. At density 2 the outline is 4 px wide with 30
		// px corners, inset 8 px, so a key at x 0 and width 100 gets an outline from 8 to 92.
		final float dm = getResources().getDisplayMetrics().density;
		final int subtypenumber=getSubtypeExtra();

		Paint labelpaint = new Paint();		
		labelpaint.setTextAlign(Paint.Align.CENTER);


		// rounded rectangle around modifier keys
		Paint rectpaint = new Paint();
		rectpaint.setStyle(Paint.Style.STROKE);
		rectpaint.setStrokeWidth(2 * dm);
		rectpaint.setColor(Color.LTGRAY);
		// round corners radius
		float r = 15 * dm;
		// padding of rectangle
		int p = (int)(4 * dm);

		for (Keyboard.Key key : getKeyboard().getKeys()) {
			// Themes 7, 8 and 9 repaint background and text over what super.onDraw drew; any other
			// theme keeps the superclass look.
			if (keyboardTheme==7) {
			drawKeyBackground(R.drawable.gray_button, canvas, key);
			drawText(canvas, key,Color.BLACK);
			}
			else if (keyboardTheme==8) {
				drawKeyBackground(R.drawable.dark_button, canvas, key);
			drawText(canvas, key,Color.WHITE);
			}
			else if (keyboardTheme==9) {
				drawKeyBackground(R.drawable.blue_button, canvas, key);
				drawText(canvas, key,Color.WHITE);
			}
			if (key.modifier) {
				Rect rect = new Rect(key.x + p, key.y + p, key.x + key.width - p, key.y + key.height - p);
				canvas.drawRoundRect(new RectF(rect), r, r, rectpaint);
			}
			// Sticky keys get a large dot at a fixed offset instead of a hint label: green while
			// on, gray when off.
			if (key.sticky) {
				labelpaint.setTextSize(100);
				if(key.on) labelpaint.setColor(Color.GREEN);
				else labelpaint.setColor(Color.GRAY);
				canvas.drawText(".", key.x + 20, key.y + 35, labelpaint);

			}
			else if (key.label != null) {
				labelpaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.smallkeytext));
				//draw labels
				if (keyboardTheme==7)labelpaint.setColor(Color.RED);
				else labelpaint.setColor(Color.GREEN);
				
				String chars,altChars;
				// Hints mirror onLongPress. The alternate for a matching label is drawn in raw
				// pixels, 25 in from the right edge and 40 down from the top.
				chars = Sym; altChars = altSym;   			    	
					    for (int i = 0; i < chars.length(); i++) {
				        	if (key.label.equals(chars.substring(i, i + 1))) {
				        		canvas.drawText(altChars.substring(i, i + 1), key.x + (key.width - 25), key.y + 40, labelpaint);
				        	}
				        } 
				  
					    if (subtypenumber==1){ chars = US; altChars = altUS;        
				      // just one character at a time as each character of chars and altChars maps to each other
					    for (int i = 0; i < chars.length(); i++) {
					    	if (key.label.equals(chars.substring(i, i + 1))) {
					    		canvas.drawText(altChars.substring(i, i + 1), key.x + (key.width - 25), key.y + 40, labelpaint);
					    	}
					    }
				      }					    
				  
					    else if (subtypenumber==3){ chars = De; altChars = altDe;
					    for (int i = 0; i < chars.length(); i++) {
					    	if (key.label.equals(chars.substring(i, i + 1))) {
					    		canvas.drawText(altChars.substring(i, i + 1), key.x + (key.width - 25), key.y + 40, labelpaint);
					    	}
					    }
					    }	
				// Yellow marker for keys with a popup, drawn at a quarter of the width, or
				// centered when there is more than one popup character. It sits inside the label
				// branch, so keys without a label get no marker.
				labelpaint.setColor(Color.parseColor("#FFCC00"));
				if (key.popupResId > 0) {
					int markerX = key.x + key.width/4;
					if (key.popupCharacters!=null && key.popupCharacters.length()>1) {
						markerX = key.x + key.width/2;
					}
					canvas.drawText("▲", markerX, key.y + 30, labelpaint);
				}
			}
		}
	}

}
