/*
 * Shows two signal readings, one for the GSM signal and one for the active data connection.
 * onCreate finds the views and creates the listener, onResume registers it for signal-strength
 * updates, and onPause unregisters it. Each update first rates the active Wi-Fi or cellular
 * connection through getConnectionStrength, then maps the GSM strength to a band. Each band sets a
 * drawable and a label.
 */
package com.telnorix.androidbandwidthmonitor;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

public class GetGsmSignalStrength extends Activity
{
	TelephonyManager Tel;
    MyPhoneStateListener MyListener;
    WifiManager wifiManager; 
    
    Button headerButton;
    TextView networkStrengthTextView;
    TextView wifiStrengthTextView;
    Button networkSignalButton;
    Button wifiSignalButton;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network_strength);
        
        headerButton = (Button) findViewById(R.id.header);
        headerButton.setText("Network Strength");
        
        networkStrengthTextView = (TextView) findViewById(R.id.network_strength);
        wifiStrengthTextView = (TextView) findViewById(R.id.wifi_strength);
        networkSignalButton = (Button) findViewById(R.id.network_signal);	
        wifiSignalButton = (Button) findViewById(R.id.wifi_signal);
        
        /* Create the listener; it is registered in onResume */
        MyListener   = new MyPhoneStateListener();
        // The listener is created here; it is registered in onResume and unregistered in onPause.
        Tel  = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
        
    }
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// No signal updates arrive while the activity is paused.
    	Tel.listen(MyListener, PhoneStateListener.LISTEN_NONE);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // A missing SIM only changes the network indicator; the listener is still registered
        // below.
        int simState = Tel.getSimState();
        switch (simState)
        {
            case TelephonyManager.SIM_STATE_ABSENT:
                Log.i("AKR", "SIM_STATE_ABSENT");
                networkSignalButton.setBackgroundResource(R.drawable.no);
				networkStrengthTextView.setText("Sim Card Not Available !");
                break;
			default:
				break;
        }

        Tel.listen(MyListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
        
    /**
     * Created on the UI thread in onCreate, so its callbacks can update the views directly.
     */
    public class MyPhoneStateListener extends PhoneStateListener
    {
        /* Get the Signal strength from the provider, each time there is an update */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
            // Rates the active connection before the GSM bands below are applied.
            getConnectionStrength(signalStrength);
			
			// The bands are 0 for no signal, 1-6 poor, 7-12 fair, 13-18 good and 19-31 excellent;
			// 99, unknown, matches none.
			if(signalStrength.getGsmSignalStrength() == 0)
			{
				networkSignalButton.setBackgroundResource(R.drawable.no);
				networkStrengthTextView.setText("No Signal");
			}
			if(signalStrength.getGsmSignalStrength() > 0 && signalStrength.getGsmSignalStrength() <= 6)
			{
				networkSignalButton.setBackgroundResource(R.drawable.poor);
				networkStrengthTextView.setText("Poor");
			}
			if(signalStrength.getGsmSignalStrength() > 6 && signalStrength.getGsmSignalStrength() <= 12)
			{
				networkSignalButton.setBackgroundResource(R.drawable.fair);
				networkStrengthTextView.setText("Fair");
			}
			if(signalStrength.getGsmSignalStrength() > 12 && signalStrength.getGsmSignalStrength() <= 18)
			{
				networkSignalButton.setBackgroundResource(R.drawable.good);
				networkStrengthTextView.setText("Good");
			}
			if(signalStrength.getGsmSignalStrength() > 18 && signalStrength.getGsmSignalStrength() <= 31)
			{
				networkSignalButton.setBackgroundResource(R.drawable.exclent);
				networkStrengthTextView.setText("Excellent");
			}
            
        }
    }

    /**
     * Shows a rating for whichever network is active in the second button and text view. With no
     * active network, or one that is neither connected nor connecting, it shows "No Connection
     * Available !". Networks that are neither Wi-Fi nor mobile leave these views unchanged.
     */
    void getConnectionStrength(SignalStrength signalStrength)
    {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo Info = cm.getActiveNetworkInfo();
    	if (Info == null || !Info.isConnectedOrConnecting())
    	{
    		Log.i("AKR", "No connection");
			wifiSignalButton.setBackgroundResource(R.drawable.no);
			wifiStrengthTextView.setText("No Connection Available !");
    	}
    	else
    	{
    		int netType = Info.getType();
    		if (netType == ConnectivityManager.TYPE_WIFI)
    		{    
    			Log.i("AKR", "Wifi connection");
    			// The Wi-Fi manager is looked up on each Wi-Fi update.
    			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    			int signalQuality = wifiManager.getConnectionInfo().getRssi();
    			// RSSI is in dBm and negative; the quality 2 * (RSSI + 100) rises as the signal
    			// strengthens. For example, -70 becomes 60 and falls in the 51-75 "Good" band.
    			signalQuality = 2 * (signalQuality + 100);
    			
    			// Only an RSSI of exactly -100 gives 0. A weaker RSSI gives a negative quality
    			// that matches no band, so the previous text stays.
    			if(signalQuality == 0)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.no);
    				wifiStrengthTextView.setText("WIFI No Signal");
    			}
    			if(signalQuality > 0 && signalQuality <= 25)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.poor);
    				wifiStrengthTextView.setText("WIFI Poor");
    			}
    			if(signalQuality > 25 && signalQuality <= 50)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.fair);
    				wifiStrengthTextView.setText("WIFI Fair");
    			}
    			if(signalQuality > 50 && signalQuality <= 75)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.good);
    				wifiStrengthTextView.setText("WIFI Good");
    			}
    			// This band has no upper limit. For example, an RSSI of -45 gives 110 and is still
    			// shown as Excellent.
    			if(signalQuality > 75)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.exclent);
    				wifiStrengthTextView.setText("WIFI Excellent");
    			}
    			Log.i("AKR", "signalQuality"+signalQuality);
    		}
    		
    		else if (netType == ConnectivityManager.TYPE_MOBILE)
    		{
    			// The cellular level, 0 to 4, on the same 0-100 scale as the bands below.
    			int signalQuality = signalStrength.getLevel() * 25;
    			
    			// For example, level 0 gives 0 (No Signal), 1 gives 25 (Poor), 2 gives 50 (Fair),
    			// 3 gives 75 (Good) and 4 gives 100 (Excellent).
    			if(signalQuality == 0)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.no);
    				wifiStrengthTextView.setText("3G/4G No Signal");
    			}
    			if(signalQuality > 0 && signalQuality <= 25)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.poor);
    				wifiStrengthTextView.setText("3G/4G Poor");
    			}
    			if(signalQuality > 25 && signalQuality <= 50)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.fair);
    				wifiStrengthTextView.setText("3G/4G Fair");
    			}
    			if(signalQuality > 50 && signalQuality <= 75)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.good);
    				wifiStrengthTextView.setText("3G/4G Good");
    			}
    			if(signalQuality > 75)
    			{
    				wifiSignalButton.setBackgroundResource(R.drawable.exclent);
    				wifiStrengthTextView.setText("3G/4G Excellent");
    			}
    		}
    	}
    }
}
