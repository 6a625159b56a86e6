/*
 * Runs a Simon-style memory game on four squares. jugamos shows the play panel and, after one
 * second, calls unaSecuenciaMas, which adds a random step unless the player is retrying. The
 * CountClassic timer then flashes and sounds each step, and once playback ends juego lets taps
 * through. Each tap goes to comprobarPulsacion, which either advances recorrer or ends the round
 * through hemosGanado or hemosPerdido; both loop back to a new round. secuencia, recorrer, juego,
 * perder, vidas and pausa are shared across these callbacks, and an interstitial ad is shown on a
 * counted subset of game overs.
 */
package com.quaralia.simonCar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

public class Jugar extends Activity {

	private FrameLayout vistaprincipal;

	private LinearLayout cuadradoUno;
	private LinearLayout cuadradoDos;
	private LinearLayout cuadradoTres;
	private LinearLayout cuadradoCuatro;
	
	/**
	 * One Handler carries every delayed step: the round start, the win and loss transitions, and
	 * un-highlighting a square after it flashes.
	 */
	private Handler pausar = new Handler();
	/**
	 * Holds values 1 to 4, one per square. Its size is the level number shown on screen.
	 */
	private ArrayList<Integer> secuencia = new ArrayList<Integer>();

	/**
	 * Square taps are ignored while this is false. It is cleared whenever playback or a transition
	 * starts and set again once playback is over.
	 */
	private boolean juego;
	/**
	 * Index in secuencia of the tap the player must make next.
	 */
	private int recorrer;
	
	private TableLayout pantallaJugar;
	private LinearLayout pantallaPerder;
	private FrameLayout pantallaResumen;

	private Typeface fuente;

	private Button verVidas;
	private TextView mensaje;
	private Button botonPerder;
	/**
	 * Counts game overs between interstitials. It starts equal to mostrar_intersti, so the first
	 * game over can show one.
	 */
	private int partidas;
	/**
	 * "si" makes the next round replay the same sequence without adding a step; "no" adds one.
	 */
	private String perder;
	
	private TextView textoResumen;
	/**
	 * Milliseconds per playback step, taken from a resource and shortened as levels are won.
	 */
	private int pausa;
	
    private SoundPool soundPool;
    private int sonidoUno;
    private int sonidoDos;
    private int sonidoTres;
    private int sonidoCuatro;
    private int pasarNivel;
    private int ganarVida;
    private int perderVida;
	
    private AdRequest adRequest;
	
	private LinearLayout recompensas;
	/**
	 * Hearts earned since the last reset; at 6 they become an extra life.
	 */
	private int recompensa;
	
	private InterstitialAd interstitial;
	private int mostrar_intersti;
	private int vidas;
    private AdView adView;
    private LinearLayout Publicidad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.jugar);

		String adMob_id = getString(R.string.ID_ADMOB);
        // The banner is built only for a non-blank unit id. Otherwise adView stays null, which
        // jugamos checks before loading.
        if (adMob_id != null && !adMob_id.trim().equals("")) {
          adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ID_ADMOB));
        adView.setAdSize(AdSize.BANNER);
        Publicidad = (LinearLayout) findViewById(R.id.anuncio);
        Publicidad.addView(adView);
        }
        
		// Must run before jugamos, which uses the views and values set up here.
		inicilizamos();
		
		jugamos();
	}
	
	/**
	 * The label shows the size before the new step is added.
	 */
	private void unaSecuenciaMas(){
		mensaje.setText("LEVEL " + Integer.toString(secuencia.size()));
		
		juego = false;
		// Player input restarts from the first step on every round, replayed or new.
		recorrer = 0;
		if(perder.equals("no")){
			Random r = new Random();
			int obtenido = r.nextInt(4) + 1;
			secuencia.add(obtenido);
		}

		// Total length is one pausa per step plus one spare. For example, with 3 steps and pausa
		// 500, the timer runs 2000 ms with 500 ms ticks, and playback starts at position 0.
		CountClassic countDown = new CountClassic((secuencia.size()+1) * pausa, pausa, 0);
		countDown.start();		
	}
	
	/**
	 * Taps are matched against the step at recorrer. For example, with sequence [2,4], tapping 2
	 * moves recorrer to 1, and then tapping 4 hits the last index, locks input and calls
	 * hemosGanado 500 ms later. Any wrong tap calls hemosPerdido at once.
	 */
	private void comprobarPulsacion(int pulsacion){
		if(secuencia.size() > 0){			
			if(secuencia.get(recorrer) == pulsacion){
				if(recorrer == secuencia.size()-1){
					juego = false;
					
					pausar.postDelayed(new Runnable() {
						@Override
						public void run() {
							hemosGanado();
						}
					}, 500);
				} else {
					recorrer += 1;
				}
			} else {
				hemosPerdido();
			}
		}
	}

	/**
	 * Lives and pause length are read from string resources with Integer.parseInt, so those
	 * resources must hold plain integers or a NumberFormatException is thrown.
	 */
	private void inicilizamos() {
		vistaprincipal = (FrameLayout) findViewById(R.id.vistaprincipal);
	    String color_fondo = getString(R.string.color_fondo);
	    vistaprincipal.setBackgroundColor(Color.parseColor(color_fondo));
		
		pantallaJugar = (TableLayout) findViewById(R.id.pantallaJugar);
		pantallaPerder = (LinearLayout) findViewById(R.id.pantallaPerder);
		pantallaResumen = (FrameLayout) findViewById(R.id.pantallaResumen);
		
		cuadradoUno = (LinearLayout) findViewById(R.id.uno);
		cuadradoDos = (LinearLayout) findViewById(R.id.dos);
		cuadradoTres = (LinearLayout) findViewById(R.id.tres);
		cuadradoCuatro = (LinearLayout) findViewById(R.id.cuatro);
		
		recorrer = 0;
		partidas = 0; 
		perder = "no";
		
		String v = getString(R.string.Vidas_Inicio);
		vidas = Integer.parseInt(v);
		
		String pausa_longitud = getString(R.string.Pausa);
		pausa = Integer.parseInt(pausa_longitud);
		
		// At most five sounds play at once. The ids returned by load are what play needs later.
		soundPool = new SoundPool (5, AudioManager.STREAM_MUSIC, 0);
		sonidoUno = soundPool.load (getBaseContext (), R.raw.doo, 0);
		sonidoDos = soundPool.load (getBaseContext (), R.raw.re, 0);
		sonidoTres = soundPool.load (getBaseContext (), R.raw.mi, 0);
		sonidoCuatro = soundPool.load (getBaseContext (), R.raw.fa, 0);
		pasarNivel = soundPool.load (getBaseContext (), R.raw.pasarnivel, 0);
		ganarVida = soundPool.load (getBaseContext (), R.raw.ganarvida, 0);
		perderVida = soundPool.load (getBaseContext (), R.raw.perdervida, 0);
		
		// Each square plays its note and reports its own number, 1 to 4, which matches the range
		// generated in unaSecuenciaMas.
		cuadradoUno.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(juego){
					soundPool.play (sonidoUno, 1, 1, 1, 0, 1);
					comprobarPulsacion(1);
				}
			}
		});


		cuadradoDos.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(juego){
					soundPool.play (sonidoDos, 1, 1, 1, 0, 1);
					comprobarPulsacion(2);
				}
			}
		});


		cuadradoTres.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(juego){
					soundPool.play (sonidoTres, 1, 1, 1, 0, 1);
					comprobarPulsacion(3);
				}
			}
		});
		
		cuadradoCuatro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(juego){
					soundPool.play (sonidoCuatro, 1, 1, 1, 0, 1);
					comprobarPulsacion(4);
				}
			}
		});
		
		botonPerder = (Button) findViewById(R.id.perderbotonPerder);
		// Resets to a fresh game: an empty sequence, starting lives and pausa, and no hearts. This
		// repeats what reiniciar does.
		botonPerder.setOnClickListener((new OnClickListener() {

			@Override
			public void onClick(View v) {

				secuencia = new ArrayList<Integer>();
				String vidasInicio = getString(R.string.Vidas_Inicio);
				vidas = Integer.parseInt(vidasInicio);
				verVidas.setText(Integer.toString(vidas));
				perder = "no";
				
				String pausa_longitud = getString(R.string.Pausa);
				pausa = Integer.parseInt(pausa_longitud);
				
				limpiarRecompensa();
				
				mensaje.setText("LEVEL " + Integer.toString(secuencia.size()));
				jugamos();
				
			}
		}));
		
		pantallaPerder = (LinearLayout) findViewById(R.id.pantallaPerder);
		
		recompensas = (LinearLayout) findViewById(R.id.recompensas);
		
		// Needs recompensas assigned just above.
		limpiarRecompensa();
		
		fuente = Typeface.createFromAsset(getAssets(), "fonts/flubber.ttf");

		mensaje = (TextView) findViewById(R.id.quienjuega);
		mensaje.setTypeface(fuente);
		
		verVidas = (Button) findViewById(R.id.verVidas);
		
		verVidas.setText(Integer.toString(vidas));
		verVidas.setTypeface(fuente);
		
		recompensa = 0;
		
		textoResumen = (TextView) findViewById(R.id.textoResumen);
		textoResumen.setTypeface(fuente);
		
		// partidas starts at the threshold, so the first game over shows an ad if one has loaded.
		String partidas_interstitial = getString(R.string.partidas_INTERSTITIAL);
		mostrar_intersti = Integer.parseInt(partidas_interstitial);
		partidas = mostrar_intersti;
		nuevoINTERSTITIAL();
	}
	
	/**
	 * If no interstitial was created or it has not finished loading, this game over passes without
	 * an ad.
	 */
	public void displayInterstitial() {
	  if (interstitial != null && interstitial.isLoaded()) {
	    interstitial.show();
	  }
	}
	
	/**
	 * Each win shortens pausa by 25 ms while it is above 100. Starting from 200, it goes to 175,
	 * 150, 125, 100 and then stays there.
	 */
	public void hemosGanado() {
		mensaje.setText("LEVEL " + Integer.toString(secuencia.size()));
		verVidas.setText(Integer.toString(vidas));
		soundPool.play (pasarNivel, 1, 1, 1, 0, 1);
		
		perder = "no";
		 
		 if (pausa > 100) {
			 pausa = pausa - 25;
		 }
		 // Adds one heart per win. The sixth heart clears the row and grants a life, and a life
		 // count of 10 is pulled back to 9.
		 TextView  txt1 = new TextView(this);
		 txt1.setBackgroundResource(R.drawable.corazon_mini);
		 txt1.setPadding(1, 1, 1, 1);
		 recompensas.addView(txt1);
		 recompensa += 1;
		 if (recompensa == 6){
		  limpiarRecompensa();
		  soundPool.play (ganarVida, 1, 1, 1, 0, 1);
		  vidas += 1;
		  if(vidas == 10){
			  vidas = 9;
		  }
		 }

		 verVidas.setText(Integer.toString(vidas));
		 
		jugamos();
	}

	/**
	 * Called for every round, so the banner is re-requested each time.
	 */
	public void jugamos(){
		pantallaJugar.setVisibility(View.VISIBLE);
		pantallaPerder.setVisibility(View.INVISIBLE);
		pantallaResumen.setVisibility(View.INVISIBLE);
		adRequest = new AdRequest.Builder().build();
		if (adView != null) {
			adView.loadAd(adRequest);
		}
		pausar.postDelayed(new Runnable() {
			@Override
			public void run() {				
				unaSecuenciaMas();
			}
		}, 1000);
	}
	
	/**
	 * At zero lives, the game-over panel appears after one second. Otherwise perder becomes "si",
	 * so after two seconds unaSecuenciaMas replays the same sequence instead of lengthening it.
	 */
	public void hemosPerdido() {
		mensaje.setText("LEVEL " + Integer.toString(secuencia.size()));
		soundPool.play (perderVida, 1, 1, 1, 0, 1);
		juego = false;
		
		vidas = vidas - 1;
		
		if(vidas == 0){
			
			pausar.postDelayed(new Runnable() {
				@Override
				public void run() {				
					pantallaPerdido();
				}
			}, 1000);
			
		} else {
			
			perder = "si";
			verVidas.setText(Integer.toString(vidas));
			juego = false;
			pausar.postDelayed(new Runnable() {
				@Override
				public void run() {				
					unaSecuenciaMas();
				}
			}, 2000);
		}
	}

	/**
	 * Worked example with mostrar_intersti 3: game over 1 shows an ad and sets partidas to 0; game
	 * over 2 loads a new ad and counts to 1; game overs 3 and 4 count to 2 and 3; game over 5
	 * shows again. An ad can therefore appear every fourth game over.
	 */
	public void pantallaPerdido(){
		pantallaJugar.setVisibility(View.INVISIBLE);
		pantallaPerder.setVisibility(View.VISIBLE);
		pantallaResumen.setVisibility(View.INVISIBLE);
		textoResumen.setText("LEVEL " + Integer.toString(secuencia.size()));
		if(partidas == 0){
			nuevoINTERSTITIAL();
		}
		if (partidas == mostrar_intersti) {
			partidas = 0;
			displayInterstitial();
		} else {
			partidas = partidas + 1;
		}
		juego = false;
	}
	
	/**
	 * Back does not leave the activity; it switches to the summary panel.
	 */
	@Override
	public void onBackPressed() {
		pantallaJugar.setVisibility(View.INVISIBLE);
		pantallaPerder.setVisibility(View.INVISIBLE);
		pantallaResumen.setVisibility(View.VISIBLE);
	}
	
	public void reiniciar(View view){		

		secuencia = new ArrayList<Integer>();
		String v = getString(R.string.Vidas_Inicio);
		vidas = Integer.parseInt(v);
		verVidas.setText(Integer.toString(vidas));
		perder = "no";
		
		String pausa_longitud = getString(R.string.Pausa);
		pausa = Integer.parseInt(pausa_longitud);
		
		limpiarRecompensa();
		
		mensaje.setText("LEVEL " + Integer.toString(secuencia.size()));
		jugamos();
	}
	
	/**
	 * Replays the current sequence without adding a step. Lives, pausa and hearts stay as they
	 * are.
	 */
	public void continuar(View view){
		perder = "si";
		jugamos();
	}
	
	/**
	 * Frees the loaded sounds before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}
	
	public void salir(View view){
		Toast.makeText(this, "Good Bye", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	/**
	 * Creates and loads an ad only when the unit id is non-blank. Otherwise interstitial keeps its
	 * previous value, which is null at first.
	 */
	public void nuevoINTERSTITIAL(){
		String adMob_id = getString(R.string.ID_ADFULLSCREEN_INTERSTITIAL);
		  if (adMob_id != null && !adMob_id.trim().equals("")) {
	    interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId(getString(R.string.ID_ADFULLSCREEN_INTERSTITIAL));
	    AdRequest adRequest = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest);
	  }
	}
	
	/**
	 * Leaves one placeholder view in the row after clearing it and resets the heart count to zero.
	 */
	public void limpiarRecompensa(){
		recompensas.removeAllViewsInLayout();
		 TextView  txt1 = new TextView(this);
		 txt1.setBackgroundResource(R.drawable.nada);
		 txt1.setPadding(1, 1, 1, 1);
		 recompensas.addView(txt1);
		 recompensa = 0;
	}
	
	/**
	 * Plays secuencia back one step per tick, starting at the given position, lighting and
	 * sounding each square in turn.
	 */
	public class CountClassic extends CountDownTimer{	
		
		private int posicion = -1;
		
		public CountClassic(long millisInFuture, long countDownInterval, int posic){
			super(millisInFuture, countDownInterval);
			posicion = posic;
		}

		/**
		 * Restores all four squares to their tap-ready drawables and enables input, covering any
		 * tick that did not already do so.
		 */
		@Override
		public void onFinish() {
			cuadradoUno.setBackgroundResource(R.drawable.pulsar_uno);
			cuadradoDos.setBackgroundResource(R.drawable.pulsar_dos);
			cuadradoTres.setBackgroundResource(R.drawable.pulsar_tres);
			cuadradoCuatro.setBackgroundResource(R.drawable.pulsar_cuatro);			
			mensaje.setText("LEVEL " + Integer.toString(secuencia.size()));		
			juego = true;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			
			// The highlight lasts 50 ms less than a step, so a square is back to normal before the
			// next one lights. For example, pausa 500 gives 450 ms.
			final int pausAux = pausa - 50;
			
			// Spare ticks after the last step only enable input.
			if(secuencia.size()-1 < posicion){
				juego = true;
			} else {
			
				if(secuencia.get(posicion) == 1){
					cuadradoUno.setBackgroundResource(R.drawable.pulsado_uno);
					soundPool.play (sonidoUno, 1, 1, 1, 0, 1);
					pausar.postDelayed(new Runnable() {
						@Override
						public void run() {
							cuadradoUno.setBackgroundResource(R.drawable.normal_uno);
						}
					}, pausAux);
				} else if (secuencia.get(posicion) == 2){
					cuadradoDos.setBackgroundResource(R.drawable.pulsado_dos);
					soundPool.play (sonidoDos, 1, 1, 1, 0, 1);
					pausar.postDelayed(new Runnable() {
						@Override
						public void run() {
							cuadradoDos.setBackgroundResource(R.drawable.normal_dos);
						}
					}, pausAux);
				} else if (secuencia.get(posicion) == 3) {
					cuadradoTres.setBackgroundResource(R.drawable.pulsado_tres);
					soundPool.play (sonidoTres, 1, 1, 1, 0, 1);
					pausar.postDelayed(new Runnable() {
						@Override
						public void run() {
							cuadradoTres.setBackgroundResource(R.drawable.normal_tres);
						}
					}, pausAux);
				} else if (secuencia.get(posicion) == 4) {
					cuadradoCuatro.setBackgroundResource(R.drawable.pulsado_cuatro);
					soundPool.play (sonidoCuatro, 1, 1, 1, 0, 1);
					pausar.postDelayed(new Runnable() {
						@Override
						public void run() {
							cuadradoCuatro.setBackgroundResource(R.drawable.normal_cuatro);
						}
					}, pausAux);
				}
				posicion += 1;
				// Input opens as soon as the last step has played, without waiting for onFinish.
				if(secuencia.size() == posicion){
					juego = true;
				}
			}
		}
	}

}
