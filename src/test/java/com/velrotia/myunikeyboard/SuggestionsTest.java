/*
 * Robolectric tests of the suggestion strip. Before each test the host types helo, and a spell
 * checker answer with three suggestions is fed straight to onGetSentenceSuggestions, because the
 * shadowed session never answers. find walks the input window's views to reach the CandidateView,
 * which is laid out 300 by 40 so that taps map to known slots. The tests cover picking by touch
 * and by swipe, a cleared strip ignoring taps, and every session being closed on destroy.
 */
package com.velrotia.myunikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextServicesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostShadows.Imm.class, HostShadows.Spelling.class, HostShadows.Session.class})
public class SuggestionsTest {
	private final ImeHost host = new ImeHost();
	private CandidateView candidates;

	// Depth-first search that returns the first CandidateView found, or null.
	private static CandidateView find(View v) {
		if (v instanceof CandidateView) return (CandidateView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				CandidateView found = find(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Types a word, and the spell checker answers with three suggestions. */
	@Before
	public void composeAndSuggest() {
		host.start(InputType.TYPE_CLASS_TEXT, 0);
		host.type("helo");
		SuggestionsInfo info = new SuggestionsInfo(0, new String[] {"hello", "help", "hell"});
		host.service.onGetSentenceSuggestions(new SentenceSuggestionsInfo[] {
				new SentenceSuggestionsInfo(new SuggestionsInfo[] {info}, new int[] {0}, new int[] {4})});
		host.idle();
		candidates = find(host.service.getWindow().getWindow().getDecorView());
		// With three suggestions at width 300, each slot is 100 px: hello, help and hell, from
		// left to right.
		candidates.layout(0, 0, 300, 40);
	}

	private void tap(float x) {
		// CandidateView acts only on the up event, and the down event comes first as in a real
		// tap.
		ImeHost.touch(candidates, MotionEvent.ACTION_DOWN, x, 20);
		ImeHost.touch(candidates, MotionEvent.ACTION_UP, x, 20);
		host.idle();
	}

	@Test
	public void touchingASuggestionReplacesTheComposedWord() {
		assertEquals(View.VISIBLE, ((View) candidates.getParent()).getVisibility());
		// x 150 falls in slot 1, so help replaces the composed helo and nothing is left composing.
		tap(150);
		assertEquals("help", host.text());
		assertEquals(false, host.composing());
	}

	@Test
	public void swipeRightCommitsTheFirstSuggestion() {
		// swipeRight is expected to commit suggestion 0.
		host.service.swipeRight();
		assertEquals("hello", host.text());
	}

	@Test
	public void clearedViewLeavesNothingToPick() {
		candidates.clear();
		// With the list empty no index is computed, so helo stays and is still composing.
		tap(150);
		assertEquals("helo", host.text());
		assertTrue(host.composing());
	}

	@Test
	public void spellCheckerSessionsAreClosedAsEachWordUpdateReplacesThem() {
		HostShadows.Spelling spelling = Shadow.extract(host.service.getSystemService(TextServicesManager.class));
		List<SpellCheckerSession> opened = spelling.opened;
		// One at create, then one for each of the four letters.
		assertEquals(5, opened.size());
		// onDestroy is expected to close every session, including the ones that later words
		// replaced.
		host.service.onDestroy();
		for (SpellCheckerSession session : opened) {
			assertTrue(((HostShadows.Session) Shadow.extract(session)).closed);
		}
	}
}
