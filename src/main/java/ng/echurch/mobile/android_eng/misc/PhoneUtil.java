/*
 * Wraps Android system services to read device identity and account details, and adds static
 * helpers for raw resource text and date display. getInstance builds a new object each call,
 * caching the telephony manager and context when the context is non-null; the instance methods
 * read those fields. The identity getters catch lookup failures and return a fixed fallback value
 * instead of throwing. The static helpers use only their arguments.
 */
package ng.echurch.mobile.android_eng.misc;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ng.echurch.mobile.android_eng.handypack.ConnectionDetector;

public class PhoneUtil
{
		private Context context;
		private TelephonyManager telephonyManager;
		/**
		 * Returned by getIMEINumber whenever the device id is empty, null or its lookup throws.
		 */
		private final String NOIMEI="N0_IMEI";
		public static final String NOEMAIL="";
		public static final String NONUMBER="ENTER YOUR PHONE NUMBER IN INTERNATIONAL FORMAT eg. 2348012345678";
		
	    private PhoneUtil(Context ctx)
		{
			if(ctx!=null)
			{
			telephonyManager= (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			this.context=ctx;
			}
		}

	    
		/**
		 * No caching or sharing: each call builds a separate object around the given context.
		 */
		public static PhoneUtil getInstance(Context ctx)
		{
			return new PhoneUtil(ctx);
		} 
		
		  
		 
		public String getIMEINumber()
		{    
			//obtain the IMEI (International Mobile Equipment Identity) number of this phone...    
			try
			{ 
			// A null id makes the length check throw, and the catch below turns that into NOIMEI.
			String mIMEINumber=telephonyManager.getDeviceId();
			if(mIMEINumber.length()<1)
			{
				return NOIMEI;
			}
			return mIMEINumber;    
	        }
			catch(Exception e)
			{
				e.printStackTrace(); return NOIMEI;
			}
		}
		
		
		public String[] getEmail()
		{ 
		    AccountManager manager = AccountManager.get(context); 
		    // Only accounts of type "com.google" are read; their names come back in the order the
		    // account manager lists them.
		    Account[] accounts = manager.getAccountsByType("com.google"); 
            
		    // Returns null rather than an empty array when there are no such accounts, so callers
		    // must check for null.
		    if(accounts.length<1)
		    {
		    	return null;
		    }
		    String[] possibleEmails =new String[accounts.length];
		    for (int i=0;i<accounts.length;++i) 
		    {
		        possibleEmails[i]=accounts[i].name;
		    } 
		       
		    return possibleEmails;
		}
		
		
		public String getPhoneNumber() 
		{
	        try 
	        {
	           String ourNumber =telephonyManager.getLine1Number();     
	           if(ourNumber.length()<1)
	           {
	        	  return  "";
	           } 
	           //A phone number, right?? ie. something like '08012345678' .. without quotes...
	           //return number with the leading character removed...
	           return ourNumber.substring(1);
	        } 
	        catch (Exception e) 
	        {
	            e.printStackTrace();
	            return "";
	        } 

		    
		}
		
		
		
		public String getUniqueId()
		{
			String ident="NONE"; 
			try 
			{
				// Only when this returns null or throws does the lookup fall back to the Wi-Fi MAC
				// address, and ANDROID_ID is read only if that Wi-Fi lookup throws.
				ident = ((TelephonyManager) context
				            .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} 
			catch (Exception e) 
			{
				// Turns a failed telephony lookup into null so that the Wi-Fi branch below runs.
				ident = null;
			}
			if (ident == null) 
			{
				//Also make sure ACCESS_WIFI_STATE permission granted in Manifest.xml .. ie. in <uses-permission>  </uses-permissions section> 
				//android.permission.ACCESS_WIFI_STATE
				try 
				{
				ident = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
				            .getConnectionInfo().getMacAddress();
				}
				catch (Exception ex)
				{
					// If the MAC lookup returns null instead of throwing, this line is skipped and
					// the method can return null.
					ident=Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
					
			}
		return ident;
		}
		
		
		
		
		/**
		 * The result follows ConnectionDetector.isConnectingToInternet: true only when that call
		 * reports true.
		 */
		public boolean checkNetworkInternetState()
		{	ConnectionDetector cd= new ConnectionDetector(context);
		
		if(cd==null)
		 {return false;}
		 else if(cd.isConnectingToInternet())
		 {return true;}
		 
			return false;
		}
		
		
		
		 /**
		  * Reads the whole raw resource as UTF-8 text in 1024-character chunks. A read error is
		  * printed, and the text gathered so far is returned. The finally block closes the
		  * underlying input stream.
		  */
		 public static String loadFromFile(Context c, int resourceid) 
		 {
		        // create variables
		        final InputStream inputStream = c.getResources().openRawResource(resourceid);
		        final Writer writer = new StringWriter();
		        final char[] buffer = new char[1024];

		        try
		        {
		            Reader reader = null;
		            
		            try {
		                reader = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
		            } catch (UnsupportedEncodingException e) {
		                e.printStackTrace();
		            }
		            int n;

		            try {
		                while ((n = reader.read(buffer)) != -1) {
		                    writer.write(buffer, 0, n);
		                    
		                }
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }
		        finally
		        {
		            try {
		                inputStream.close();
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		        }

		        return writer.toString();
		    }

		 
		 
		 
		 public static String getDateString(String fvalue)
		 {
			 
			   // Input that matches year-month-day, with dashes, comes back in the default
			   // locale's FULL date style; other input comes back as it is.
			   SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			   Date date = null;
			try {
				date = sdf.parse(fvalue);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage());
				return fvalue;
			}
			      // A parse failure, including null input, is caught above, so this line runs only
			      // when parsing succeeded. The formatter is built on each call, so no formatter
			      // state is shared between calls.
			      DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
			      String formattedDate = dateFormat.format(date);
			      return formattedDate; 
			 
		 }
	
}
