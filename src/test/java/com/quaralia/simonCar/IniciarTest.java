/*
 * Robolectric tests of the Iniciar start screen. They check that its window has no title bar and
 * is full screen, that its main frame shows the colour_fondo colour, that Back leaves it running,
 * and that tapping the frame's first child starts Jugar and finishes Iniciar.
 */
package com.quaralia.simonCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IniciarTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own activity,
	 * already taken through create, start and resume by setup().
	 */
	private final Iniciar iniciar = Robolectric.buildActivity(Iniciar.class).setup().get();
	/**
	 * Field initialisers run in order, so this lookup must stay below the field that builds the
	 * activity.
	 */
	private final FrameLayout vista = iniciar.findViewById(R.id.vistaprincipal);

	@Test
	public void job1_startScreenIsFullScreenInItsColourAndIgnoresBack() {
		assertTrue(iniciar.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((iniciar.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(Color.parseColor(iniciar.getString(R.string.color_fondo)),
				((ColorDrawable) vista.getBackground()).getColor());

		// A full Back press is a down event followed by an up event; sending both and then seeing
		// isFinishing() false shows the press did not close the screen.
		iniciar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		iniciar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(iniciar.isFinishing());
	}

	@Test
	public void job2_startButtonOpensJugarAndClosesIniciar() {
		// The frame's first child is taken to be the start button, so the layout order of
		// vistaprincipal matters to this test.
		vista.getChildAt(0).performClick();

		Intent started = shadowOf(iniciar).getNextStartedActivity();
		assertEquals(Jugar.class.getName(), started.getComponent().getClassName());
		assertTrue(iniciar.isFinishing());
	}
}
