package com.talrarel.babymonitoring;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field has a default, so a null input or an early failure in parse still leaves a usable
 * object.
 */
public class DeviceInfo implements Serializable
		{

			String streamPath = "";
			String serverHost = "";
			String serverPort = "";
			
			//ACTIVE is 0 or 1; 1 means active
			String active = "0";
			//ALIVE is 0 or 1; 1 means alive
			String alive = "0";
			//SESSION is the device's session type
			String session = "";
			//DeviceSN is device id
			String deviceSn = "";
			//LANADDRESS is the device local address
			String lanAddress = "";
			//LANHTTPPORT is the device local http port
			String lanHttpPort = "";
			//NATADDRESS is the device external address
			String natAddress = "";
			//NATHTTPPORT is the device external http port
			String natHttpPort = "";
			
			//NATAddress ROOT level
			String rootNatAddress = "";
			
			//DirectHttp is 0 or 1; 1 means support direct request
			String directHttp = "0";
			//SignalServer signal server address
			String signalServer = "";
			//StreamServer stream server, format "address:port"
			String streamServer = "";
			//RESPONSE ROOT level
			String response = "";
			
			String nickname = "";
			
			// How many users access one device
			int onlineCount = 0;
			
			boolean isHttpStream = true;
			
			/**
			 * Fields assigned before a failure keep their new values, so a parse can end part
			 * done.
			 */
			public void parse(String sInput)
			{
				if(sInput == null)
				{
					return;
				}	//if(sInput == null)
				
				try
				{
		            JSONObject jo = new JSONObject(sInput);
		            
		            JSONObject deviceJo = jo.getJSONArray("DEVICE").getJSONObject(0);
		            active = deviceJo.getString("ACTIVE");
		            alive = deviceJo.getString("ALIVE");
		            session = deviceJo.getString("SESSION");
		            deviceSn = deviceJo.getString("DEVICESN");
		            lanAddress = deviceJo.getString("LANADDRESS");
		            lanHttpPort = deviceJo.getString("LANHTTPPORT");
		            natAddress = deviceJo.getString("NATADDRESS");
		            natHttpPort = deviceJo.getString("NATHTTPPORT");
		            directHttp = deviceJo.getString("DIRECTHTTP");
		            signalServer = deviceJo.getString("SIGNALSERVER");
		            streamServer = deviceJo.getString("STREAMSERVER"); 
		            nickname = deviceJo.getString("NICKNAME");
		            
		            String strOnlineCnt = deviceJo.getString("ONLINES");
		            // Empty, missing or non-numeric values give 0; "3" gives 3 and "abc" gives 0.
		            if(strOnlineCnt==null || strOnlineCnt.length()==0)
		            {
		            	onlineCount = 0;
		            }
		            else
		            {
		            	try
		            	{
		            		onlineCount = Integer.parseInt(strOnlineCnt);
		            	}
		            	catch(NumberFormatException e)
		            	{
		            		onlineCount = 0;
		            	}
		            }	//if(strOnlineCnt==null || strOnlineCnt.length()==0)
		            
		            rootNatAddress = jo.getString("NATADDRESS");
		            response= jo.getString("RESPONSE");
	                   
	                   // If alive is not "1", serverHost, serverPort and streamPath keep their
	                   // prior values, which are empty on a new object.
	                   if(alive.equals("1"))
	                   {
	                	// When natAddress equals rootNatAddress, lanAddress and lanHttpPort are
	                	// used; otherwise natAddress and natHttpPort are used.
	                	if (natAddress.equals(rootNatAddress))
	                	{
	                		serverHost = lanAddress;
	      				  	serverPort = lanHttpPort;
	                	}// === match root NAT ===
	                     else	
	                     {
	                	      serverHost = natAddress;
	       				  	  serverPort = natHttpPort;
	                     }	// === match this NAT ===		                	

	                     // Any other session type streams over P2P, and no stream
	                     // path is built for it.
	                     if (session.equals("summerinfant")) 
	                     {
	                    		isHttpStream = true;
	                    	    if (directHttp.equals("1")) 
	                    	    {
	                    			// The time in milliseconds makes the path different on each
	                    			// parse.
	                    			streamPath  = new StringBuffer("/cgi-bin/stream.cgi?Audio=1&stream=SubStream&")
	                    					.append(System.currentTimeMillis()).append("\r\n\r\n").toString();
	                    	    }
	                    	    else
	                    	    {

	                    			// The port part is not used here, because serverPort is always
	                    			// set to "80"; "relay:8080" gives host "relay" and port "80".
	                    			String[] streamServerParts = streamServer.split(":");

	                			// With no ':' streamPath stays as it was, and host and port keep
	                			// the values chosen above.
	                			if (streamServerParts.length >= 2) 
	                			{
	                				serverHost = streamServerParts[0];
	                				serverPort = "80";
	                				streamPath  = new StringBuffer("/cgi-bin/stream.cgi?Audio=1&stream=SubStream&")
	                				.append("device=").append(deviceSn)
	                				.append("&server=").append(signalServer).append("&client=12345678&")
	                				.append(System.currentTimeMillis())
	                				.append("\r\n\r\n").toString();
	                			}
	                	    }	//if (directHttp.equals("1"))
	                	} // if (session.equals("summerinfant")) 
	                     else 
	                     {
	                    		isHttpStream = false;
	                     }	//if (session.equals("summerinfant")) 
                   }	//if(alive.equals("1"))
				}	//try
				catch(JSONException e)
				{
					e.printStackTrace();
					System.out.println("JSONException," + e.getMessage());
					ActMain.log("comm setItems(.), JSONException=" + e.getMessage());
				}	//catch(JSONException e)
			}
		}
