/*
 * Robolectric tests of the Jugar game, in which four squares light up in a sequence that the
 * player must then tap back. The Choreographer is paused and the main looper is moved in 25 ms
 * steps. On each step mirar samples the background drawable of every square to record which one is
 * lit and for how long, and it stops once all four show their tap image. Helpers built on mirar
 * pass a level, tap a wrong square or spend every life. The tests then check lives, hearts, level
 * text, sounds from the activity's SoundPool, the menus and the ad log lines.
 */
package com.quaralia.simonCar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JugarTest {

	/**
	 * Each array is indexed by square number minus one and holds, in order, the idle, lit and
	 * waiting-for-tap backgrounds and the note each square plays.
	 */
	private static final int[] NORMAL = {R.drawable.normal_uno, R.drawable.normal_dos, R.drawable.normal_tres, R.drawable.normal_cuatro};
	private static final int[] PULSADO = {R.drawable.pulsado_uno, R.drawable.pulsado_dos, R.drawable.pulsado_tres, R.drawable.pulsado_cuatro};
	private static final int[] PULSAR = {R.drawable.pulsar_uno, R.drawable.pulsar_dos, R.drawable.pulsar_tres, R.drawable.pulsar_cuatro};
	private static final int[] NOTA = {R.raw.doo, R.raw.re, R.raw.mi, R.raw.fa};
	/**
	 * Each timing these tests measure is a multiple of this step, so a lit time is known only to
	 * within 25 ms.
	 */
	private static final int PASO = 25;

	private Jugar jugar;
	private View[] cuadrados;

	/** What the squares showed during one playback: the squares lit in order, and how long each stayed lit. */
	private static class Ronda {
		/**
		 * Square numbers from 1 to 4, in the order they lit up.
		 */
		final List<Integer> secuencia = new ArrayList<Integer>();
		/**
		 * Milliseconds each lit square stayed lit, counted in PASO steps.
		 */
		final List<Integer> encendido = new ArrayList<Integer>();
	}

	@Before
	public void empezar() {
		// frames run on the clock the test moves, so that every timing below is exact
		ShadowChoreographer.setPaused(true);
		jugar = Robolectric.buildActivity(Jugar.class).setup().get();
		// Index 0 holds square 1, matching the order of the drawable arrays.
		cuadrados = new View[] {find(R.id.uno), find(R.id.dos), find(R.id.tres), find(R.id.cuatro)};
	}

	private <T extends View> T find(int id) {
		return jugar.findViewById(id);
	}

	private String texto(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	private boolean visible(int id) {
		return find(id).getVisibility() == View.VISIBLE;
	}

	private static int imagen(View vista) {
		// The id of the drawable resource the background was built from, so the tests compare
		// resource ids, not pixels.
		return shadowOf(vista.getBackground()).getCreatedFromResId();
	}

	private int fondo(int cuadrado) {
		return imagen(cuadrados[cuadrado - 1]);
	}

	/** Moves the clock a step at a time, so that work posted on the way runs at its own time. */
	private void avanzar(int ms) {
		// The step count rounds up: avanzar(500) runs 20 idles of 25 ms, and avanzar(510) runs 21.
		for (int t = 0; t < ms; t += PASO) {
			shadowOf(jugar.getMainLooper()).idleFor(Duration.ofMillis(PASO));
		}
	}

	private ShadowSoundPool sonidos() {
		// The private field soundPool is read by name, so renaming it in Jugar breaks every sound
		// check.
		return shadowOf((SoundPool) ReflectionHelpers.getField(jugar, "soundPool"));
	}

	private int corazones() {
		LinearLayout recompensas = find(R.id.recompensas);
		int n = 0;
		for (int i = 0; i < recompensas.getChildCount(); i++) {
			int res = imagen(recompensas.getChildAt(i));
			if (res == R.drawable.corazon_mini) {
				n++;
			} else {
				// Any child of the row that is not a heart must show the empty image, so an
				// unexpected drawable fails the test.
				assertEquals(R.drawable.nada, res);
			}
		}
		return n;
	}

	/** Lets the clock run until a playback has lit at least one square and all four ask for taps. */
	private Ronda mirar() {
		Ronda ronda = new Ronda();
		// encendido is the square lit at the last sample, or 0 if none was lit; desde is the time
		// at which that state began.
		int encendido = 0;
		int desde = 0;
		for (int t = 0; t < 60000; t += PASO) {
			int ahora = 0;
			boolean pulsar = true;
			for (int c = 1; c <= 4; c++) {
				int f = fondo(c);
				if (f == PULSADO[c - 1]) {
					// If two squares were lit at once, ahora would keep the higher number.
					ahora = c;
				}
				pulsar &= f == PULSAR[c - 1];
			}
			if (ahora != encendido) {
				if (encendido != 0) {
					// When the lit square changes, the old one must already be back on its idle
					// image. Its time lit is t minus desde: lit at 0 and changed at 450 records
					// 450.
					assertEquals(NORMAL[encendido - 1], fondo(encendido));
					ronda.encendido.add(t - desde);
				}
				if (ahora != 0) {
					ronda.secuencia.add(ahora);
				}
				encendido = ahora;
				desde = t;
			}
			// A non-empty sequence is required, so a screen still asking for taps before any
			// square has lit does not end the watch early.
			if (pulsar && !ronda.secuencia.isEmpty()) {
				return ronda;
			}
			avanzar(PASO);
		}
		// Reached only after 2400 steps, that is 60 seconds of clock, with the playback still not
		// finished.
		throw new AssertionError("the sequence never ended");
	}

	private void tocar(List<Integer> secuencia) {
		for (int c : secuencia) {
			cuadrados[c - 1].performClick();
		}
	}

	private Ronda pasarNivel() {
		Ronda ronda = mirar();
		tocar(ronda.secuencia);
		return ronda;
	}

	private void fallar() {
		// Adding one to the first square wraps at four, so the tap always lands on a square other
		// than the expected one: square 1 taps square 2, and square 4 taps square 1.
		cuadrados[mirar().secuencia.get(0) % 4].performClick();
	}

	private void perderTodo() {
		// Lives are read once from the screen, and each wrong tap waits for a playback through
		// mirar.
		for (int v = Integer.parseInt(texto(R.id.verVidas)); v > 0; v--) {
			fallar();
		}
	}

	private View menu(int boton) {
		// Menu buttons are found by child index: 0 restarts, 1 continues and 2 exits.
		return ((ViewGroup) find(R.id.pantallaResumen)).getChildAt(boton);
	}

	private int registros(String tag, String que) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// The ad classes log messages ending in "loaded" or "shown", so counting endings
			// counts the loads or shows for one tag.
			n += item.msg.endsWith(que) ? 1 : 0;
		}
		return n;
	}

	private void atras() {
		jugar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		jugar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private int pausa() {
		// The Pausa string resource is read as a number of milliseconds.
		return Integer.parseInt(jugar.getString(R.string.Pausa));
	}

	/** Lives, pause and hearts are back to their start, and a new one-square sequence plays. */
	private void empiezaDeNuevo() {
		assertEquals(jugar.getString(R.string.Vidas_Inicio), texto(R.id.verVidas));
		assertEquals(0, corazones());
		Ronda nueva = mirar();
		assertEquals(1, nueva.secuencia.size());
		// On level one the single square stays lit 50 ms less than the pause.
		assertEquals(List.of(pausa() - 50), nueva.encendido);
	}

	@Test
	public void job3_sequencePlaysBackThenAsksForTaps() {
		assertEquals(jugar.getString(R.string.Vidas_Inicio), texto(R.id.verVidas));
		for (int id : new int[] {R.id.quienjuega, R.id.verVidas}) {
			ShadowTypeface fuente = Shadow.extract(((TextView) find(id)).getTypeface());
			assertEquals("fonts/flubber.ttf", fuente.getFontDescription().getFamilyName());
		}

		// At 975 ms every square is still idle and at 1000 ms the level still reads 0, so the
		// first playback cannot begin before one second.
		avanzar(1000 - PASO);
		for (int c = 1; c <= 4; c++) {
			assertEquals(NORMAL[c - 1], fondo(c));
		}
		avanzar(PASO);
		assertEquals("LEVEL 0", texto(R.id.quienjuega));
		Ronda ronda = mirar();
		assertEquals(1, ronda.secuencia.size());
		int cuadrado = ronda.secuencia.get(0);
		assertEquals(List.of(pausa() - 50), ronda.encendido);
		assertEquals(1, sonidos().getResourcePlaybacks(NOTA[cuadrado - 1]).size());
		assertEquals("LEVEL 1", texto(R.id.quienjuega));

		cuadrados[cuadrado - 1].performClick();
		// A correct tap plays that square's note again, making a second playback of the same
		// sound.
		assertEquals(2, sonidos().getResourcePlaybacks(NOTA[cuadrado - 1]).size());
	}

	@Test
	public void job4_passingALevelAddsAHeartShortensThePauseAndGrowsTheSequence() {
		Ronda primera = pasarNivel();
		// The level-passed sound is not played at the last tap but within the next 500 ms.
		assertFalse(sonidos().wasResourcePlayed(R.raw.pasarnivel));
		avanzar(500);
		assertTrue(sonidos().wasResourcePlayed(R.raw.pasarnivel));
		assertEquals(1, corazones());

		Ronda segunda = mirar();
		assertEquals(primera.secuencia, segunda.secuencia.subList(0, 1));
		// Level two repeats the first square and adds one, and each now stays lit 75 ms less than
		// the pause: 25 ms shorter than on level one.
		assertEquals(List.of(pausa() - 75, pausa() - 75), segunda.encendido);
		assertEquals("LEVEL 2", texto(R.id.quienjuega));
	}

	@Test
	public void job5_theSixthHeartClearsTheRowAndWinsALife() {
		for (int nivel = 1; nivel <= 5; nivel++) {
			pasarNivel();
		}
		// Five passed levels leave five hearts and the starting lives of 3; the sixth pass clears
		// the row down to one child, plays ganarvida and raises lives to 4.
		avanzar(500);
		assertEquals(5, corazones());
		assertEquals("3", texto(R.id.verVidas));

		pasarNivel();
		avanzar(500);
		assertEquals(0, corazones());
		assertEquals(1, ((ViewGroup) find(R.id.recompensas)).getChildCount());
		assertTrue(sonidos().wasResourcePlayed(R.raw.ganarvida));
		assertEquals("4", texto(R.id.verVidas));
	}

	@Test
	public void job6_aWrongTapCostsALifeAndReplaysTheSameSequence() {
		Ronda ronda = mirar();
		cuadrados[ronda.secuencia.get(0) % 4].performClick();
		assertTrue(sonidos().wasResourcePlayed(R.raw.perdervida));
		assertEquals("2", texto(R.id.verVidas));

		// At 1975 ms after the wrong tap, the first square still shows its tap image; then the
		// same sequence plays again.
		avanzar(2000 - PASO);
		assertEquals(PULSAR[ronda.secuencia.get(0) - 1], fondo(ronda.secuencia.get(0)));
		assertEquals(ronda.secuencia, mirar().secuencia);
	}

	@Test
	public void job6_tapsWhileTheSequencePlaysDoNothing() {
		pasarNivel();
		// 500 ms for the level-passed sound and 1000 ms more brings the clock into the second
		// playback, where the lit square is noted before four taps that must be ignored.
		avanzar(500 + 1000);
		int encendido = 0;
		for (int c = 1; c <= 4; c++) {
			encendido = fondo(c) == PULSADO[c - 1] ? c : encendido;
		}
		tocar(List.of(1, 2, 3, 4));
		assertFalse(sonidos().wasResourcePlayed(R.raw.perdervida));

		Ronda segunda = mirar();
		assertEquals(encendido, (int) segunda.secuencia.get(0));
		tocar(segunda.secuencia);
		avanzar(500);
		// Two hearts and unchanged lives show that the ignored taps cost nothing.
		assertEquals(2, corazones());
		assertEquals("3", texto(R.id.verVidas));
	}

	@Test
	public void job7_theLastLifeShowsTheLevelReachedAndPlayAgainStartsOver() {
		pasarNivel();
		perderTodo();
		// The lose screen appears exactly 1000 ms after the last life is lost, not one step
		// earlier.
		avanzar(1000 - PASO);
		assertFalse(visible(R.id.pantallaPerder));
		avanzar(PASO);
		assertTrue(visible(R.id.pantallaPerder));
		assertFalse(visible(R.id.pantallaJugar));
		assertEquals("LEVEL 2", texto(R.id.textoResumen));

		find(R.id.perderbotonPerder).performClick();
		assertTrue(visible(R.id.pantallaJugar));
		empiezaDeNuevo();
	}

	@Test
	public void job8_theBackKeyShowsTheMenuAndContinuarReplaysTheSequence() {
		Ronda ronda = mirar();
		atras();
		assertTrue(visible(R.id.pantallaResumen));
		assertFalse(visible(R.id.pantallaJugar));

		menu(1).performClick();
		assertTrue(visible(R.id.pantallaJugar));
		assertFalse(visible(R.id.pantallaResumen));
		assertEquals(ronda.secuencia, mirar().secuencia);
	}

	@Test
	public void job8_reiniciarStartsOverFromLevelZero() {
		pasarNivel();
		// Losing a life first means the restart also has to restore the lives, not just the level.
		fallar();
		mirar();
		atras();
		menu(0).performClick();
		assertEquals("LEVEL 0", texto(R.id.quienjuega));
		empiezaDeNuevo();
	}

	@Test
	public void job8_salirSaysGoodByeAndCloses() {
		atras();
		menu(2).performClick();
		assertEquals("Good Bye", ShadowToast.getTextOfLatestToast());
		assertTrue(jugar.isFinishing());
	}

	@Test
	public void job9_theBannerLoadsAtEachStartAndTheInterstitialShowsAsTheCounterSays() {
		// The banner is the first child of the ad container.
		assertTrue(((ViewGroup) find(R.id.anuncio)).getChildAt(0) instanceof AdView);
		List<Integer> mostrados = new ArrayList<Integer>();
		for (int partida = 1; partida <= 5; partida++) {
			// The load count equals the game number, so the banner loads once at each start.
			assertEquals(partida, registros("AdView", "loaded"));
			perderTodo();
			avanzar(1000);
			mostrados.add(registros("InterstitialAd", "shown"));
			find(R.id.perderbotonPerder).performClick();
		}
		// The interstitial show count, read after each loss, rises only on the fifth game.
		assertEquals(List.of(1, 1, 1, 1, 2), mostrados);
	}
}
