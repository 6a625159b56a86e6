/*
 * Shows a full-screen start screen whose background colour is parsed from a string resource.
 * Tapping its start control opens the game activity and closes this one, and the back key does
 * nothing here.
 */
package com.quaralia.simonCar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class Iniciar extends Activity {
	
	private FrameLayout vistaprincipal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.iniciar);
		
		vistaprincipal = (FrameLayout) findViewById(R.id.vistaprincipal);
	    String color_fondo = getString(R.string.color_fondo);
	    vistaprincipal.setBackgroundColor(Color.parseColor(color_fondo));
		
	}
	
	/**
	 * The View parameter fits the click-handler signature for layouts. This activity finishes
	 * right after starting the game, so it does not stay on the back stack.
	 */
	public void iniciamosJuego(View view){
		Intent i = new Intent(this, Jugar.class);
		
		startActivityForResult(i, 1);
		// arrancar nuevo activity de resultado
		
		finish();
	}	

	/**
	 * Left empty so that back does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}
	


}
