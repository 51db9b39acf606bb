/*
 * Command-line and programmatic client that asks a remote server for an aggregation result over a
 * time range and prints it as HTML fragments on standard output. main turns "-key value" argument
 * pairs into properties, then either echoes a local file or validates the time arguments, connects
 * and runs one query. Time can be given as start/end or, when both are missing, as a unit and
 * quantity for a trailing window. Progress and failures go to an optional debug file through
 * writeMessage, and the connection and debug writer are always closed before exit.
 */
package com.zalmerio.sdk.ext.mercury.pr.client;

import com.zalmerio.sdk.ext.mercury.pr.client.messaging.GetMecuryAggResultProducerHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import zalmerio.common.messaging.ZalmeRioClientCommunication;
import zalmerio.common.messaging.ZalmeRioClientCommunicationFactory;
import zalmerio.common.messaging.ZalmeRioMessage;
import zalmerio.common.messaging.ZalmeRioMessageExecuter;

public class ZalmerioPRClient {
	
	public static final String CLIENT_COMM_TYPE_ATT = "commType";
	public static final String CLIENT_COMM_TYPE_HTTP = "http";
	public static final String CLIENT_COMM_ZALMERIO_URL = "zalmerioURL";
	
	public static final String IP_PARAM = "ip";
	public static final String HOST_PARAM = "host";
	public static final String USER_PARAM = "user";
	public static final String PWD_PARAM = "password";
	public static final String APPS_PARAM = "apps";
	public static final String START_PARAM = "start";
	public static final String END_PARAM = "end";
	public static final String INPUT_FILE_PARAM = "file";
	public static final String DEBUG_FILE_PARAM = "debug";
	public static final String TIME_UNIT_PARAM_SHORT = "u";
	public static final String TIME_QUANTITY_PARAM_SHORT = "q";
	
	public static final String TIME_UNIT_PARAM = "unit";
	public static final String TIME_QUANTITY_PARAM = "quantity";
			
	public static final String AUTH_USER_PARAM = "authuser";
	public static final String AUTH_PWD_PARAM = "authpwd";
	public static final String APPLICATION_LOCATION_PARAM = "applicationpath";
	
	
	/**
	 * Holds both the connection settings and, in main, the parsed command-line options.
	 */
	protected Properties prop;
	
	protected ZalmeRioClientCommunication comm;
	
	/**
	 * Chooses the reply format: "html" makes getAggResult return the server's HTML string, any
	 * other value returns a PRAggResult object.
	 */
	protected String resultType = "html";
	
	public ZalmerioPRClient(Properties prop){
		this.prop = prop;
	}
	
	/**
	 * Clones prop before handing it to the factory, so the communication object keeps the settings
	 * as they were at this call.
	 */
	public void init() throws Exception{
		if (prop == null){
			throw new Exception("No property is found");
		}
		String type = prop.getProperty(CLIENT_COMM_TYPE_ATT, CLIENT_COMM_TYPE_HTTP);
		Properties commProp = (Properties)prop.clone();
		comm = ZalmeRioClientCommunicationFactory.createZalmeRioClientCommunication(type, commProp);
		if (comm == null){
			throw new Exception("Failed to init communication " + type);
		}
	}
	
	public void connect() throws Exception{
		if (comm == null){
			init();
		}
		if (comm != null){
			comm.connect();
		}
	}
	
	public void close(){
		if (comm != null){
			comm.close();
		}
	}
	
	/**
	 * The time unit and quantity go both into the constructor and through setters. authUser,
	 * authPwd and appRootPath reach only this method's handler, not getAggResultOverTime's.
	 */
	public Object getAggResult(String ip, String apps, String filter, String extraData, long startTime, long endTime,
			String zalmerioUrl, String authUser, String authPwd, String appRootPath, String timeUnit, int timeQuantity) throws Exception{
		GetMecuryAggResultProducerHandler handler = 
			new GetMecuryAggResultProducerHandler(ip, apps, filter, extraData, startTime, endTime, 0,timeUnit,timeQuantity);
		handler.setZalmerioUrl(zalmerioUrl);
		handler.setAuthUser(authUser);
		handler.setAuthPwd(authPwd);
		handler.setAppRootPath(appRootPath);
		handler.setTimeUnit(timeUnit);
		handler.setTimeQuantity(timeQuantity);
		handler.setResultType(resultType);
		ZalmeRioMessageExecuter executer = comm.createZalmeRioMessageExecuter();
		executer.sendMessage(handler);
		if (handler.hasError()){
			throw handler.createException();
		}
		// A null resultType also takes the HTML branch, because only a non-null value other than
		// "html" selects the object result.
		if (resultType != null && !resultType.equals("html")){
			PRAggResult []results = handler.getResults();
			return results == null || results.length == 0 ? null : results[0];
		}else{
			return handler.getHtmlResults();
		}
	}
	
	/**
	 * A non-zero period asks for results split over time, and the whole array is returned after
	 * its links are made absolute.
	 */
	public PRAggResult[] getAggResultOverTime(String ip, String apps, String filter, String extraData, 
			long startTime, long endTime, long period, String zalmerioUrl, String timeUnit, int timeQuantity) throws Exception{
		GetMecuryAggResultProducerHandler handler = 
			new GetMecuryAggResultProducerHandler(ip, apps, filter, extraData, startTime, endTime, period,timeUnit,timeQuantity);
		handler.setZalmerioUrl(zalmerioUrl);
		handler.setResultType(ZalmeRioMessage.SERIALIZE_RESULT_TYPE);
		
		ZalmeRioMessageExecuter executer = comm.createZalmeRioMessageExecuter();
		executer.sendMessage(handler);
		if (handler.hasError()){
			throw handler.createException();
		}
		PRAggResult []results = handler.getResults();
		updateResultsLink(results);
		return results;
	}
	
	/**
	 * Example: base "srv/x" and link "page?id=2" become "srv/x/page?id=2". Links beginning with
	 * "http" are kept, and null or empty links are skipped.
	 */
	protected void updateResultsLink(PRAggResult[] results){
		if (results == null || results.length == 0){
			return;
		}
		String base = prop.getProperty(CLIENT_COMM_ZALMERIO_URL, "http://localhost:30303/");
		if (base.length() > 0 && !base.endsWith("/")){
			base += "/";
		}
		for (int i = 0; i < results.length; ++i){
			String link = results[i].getReturnLink();
			if (link != null && link.length() > 0){
				if (!link.startsWith("http")){
					link = base + link;
					results[i].setReturnLink(link);
				}
			}
		}
	}

	public Properties getProp() {
		return prop;
	}

	public void setProp(Properties prop) {
		this.prop = prop;
	}
	
	/**
	 * Every result is printed as an HTML fragment carrying a weight: the real weight on success, 0
	 * for no result or bad parameters, and -1 when an exception is caught.
	 */
	public static void main(String[] args) {
		Properties prop = getArgumentsAsProperties(args);
		if (prop == null){
			System.out.println(getUsage());
			return;
		}
		
		ZalmerioPRClient client = new ZalmerioPRClient(prop);
		PrintWriter pw = null;
		String url = null;
		try{
			
			// With a file option no connection is made; the file is echoed and the finally block
			// still runs before the method returns.
			String file = prop.getProperty(INPUT_FILE_PARAM);
			if (file != null){
				client.writeFromInputFile(file);
				return;
			}
			// A debug file that cannot be opened leaves pw null, and every later writeMessage then
			// does nothing.
			String debugFileStr = prop.getProperty(DEBUG_FILE_PARAM);
			File debugFile = debugFileStr == null ? null : new File(debugFileStr);
			if (debugFile != null){
				try {
					pw  = new PrintWriter(new FileOutputStream(debugFile));
				} catch (FileNotFoundException e) {
					
				}
			}
			
			client.writeMessage(pw, "Running PR aggregation result with following parameters:");
			client.writeProperties(pw,prop);
			String ip = prop.getProperty(IP_PARAM);
			String apps = prop.getProperty(APPS_PARAM);
			String authUser = prop.getProperty(AUTH_USER_PARAM);
			String authPwd = prop.getProperty(AUTH_PWD_PARAM);
			String appPath = prop.getProperty(APPLICATION_LOCATION_PARAM);
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy:HH:mm:ss");
			
			//check if start/end are given
			String startStr = prop.getProperty(START_PARAM);
			// -1 marks "not given". A numeric value is read as epoch milliseconds; otherwise the
			// MM/dd/yy:HH:mm:ss pattern is tried, and a value matching neither stays -1.
			long start = -1;
			if (startStr != null && startStr.length() > 0){
				try{
					start = Long.parseLong(startStr);
				}catch(Exception e){
					try{
						Date date = sdf.parse(startStr);
						if (date != null){
							start = date.getTime();
						}
					}catch(ParseException pe){
						
					}
						
				}
			}
			
			
			String endStr = prop.getProperty(END_PARAM);
			long end = -1;
			if (endStr != null && endStr.length() > 0){
				try{
					end = Long.parseLong(endStr);
				}catch(Exception e){
					try{
						Date date = sdf.parse(endStr);
						if (date != null){
							end = date.getTime();
						}
					}catch(ParseException pe){
						
					}
						
				}
			}
			
			// A start without an end means a range up to the current time.
			if (start != -1 && end == -1){
				end = System.currentTimeMillis();
			}
			
			String timeUnit = null;
			int timeQuantityValue = 0;
			boolean paramsOk = true;
			// Unit and quantity are needed only when neither start nor end was given. A given end
			// with no start skips this check and is sent with start -1.
			if (start == -1 && end == -1){
				timeUnit =	prop.getProperty(TIME_UNIT_PARAM);
				if (timeUnit == null){
					timeUnit = prop.getProperty(TIME_UNIT_PARAM_SHORT);
				}
				if (timeUnit == null){
					client.writeMessage(pw, "No time unit supplied");
					paramsOk = false;
				}
				String timeQuantity = prop.getProperty(TIME_QUANTITY_PARAM);
				if (timeQuantity == null){
					timeQuantity =	prop.getProperty(TIME_QUANTITY_PARAM_SHORT);
				}	
				if (timeQuantity == null){
					client.writeMessage(pw,"No time quantity supplied");
					paramsOk = false;
				}
				// A missing quantity reaches parseInt as null, which throws and adds the parse
				// message as well.
				try{
					timeQuantityValue = Integer.parseInt(timeQuantity);
				}catch(Exception e){
					client.writeMessage(pw,"Could not parse time parameters");
					paramsOk = false;
				}
				
			}
			client.writeMessage(pw, "start time: " + (start != -1 ? sdf.format(new Date(start)) : " na"));
			client.writeMessage(pw, "end time: " + (end != -1 ? sdf.format(new Date(end)) : " na"));
			
			// Only the unit text is sent here, without the h/m check that getStartAndEnd performs.
			if (paramsOk){
				url =  prop.getProperty(CLIENT_COMM_ZALMERIO_URL);
				client.connect();
				Object result = client.getAggResult(ip, apps, "", "", start, end, url, 
					authUser, authPwd,appPath, timeUnit,timeQuantityValue);
				// A null result happens when the object reply was chosen and the handler returned
				// no results.
				if (result == null){
					System.out.println("<br>Weight: 0<br>");
				}else{
					if (result instanceof PRAggResult){
						PRAggResult prAggResult = (PRAggResult)result;
						String link = prAggResult.getReturnLink();
						System.out.println ("<br>Weight: " + prAggResult.getWeight() + "<br>");
						System.out.println("link = <a href=\"" + link + "\">" + link + "</a>" + "<br>");
					}else if (result instanceof String){
						String html = (String)result;
						System.out.println(html);
					}
				}
			}else{
				System.out.println ("<br>Weight: 0<br>");
				System.out.println ("<br>Could not execute request<br>");
				return;
			}
		}catch(Exception e){
			System.out.println ("<br>Weight: -1<br>");
			System.out.println("<br>Failed to connect to " +  url + "<br>");
			System.out.println ("<br>" + e.getMessage() + "<br>");
			client.writeMessage(pw, "Failed to connect to " +  url );
			if (pw != null){
				e.printStackTrace(pw);
			}
		}finally{
			if (client != null){
				client.close();
			}
			if (pw != null){
				pw.close();
			}
		}
		// Reached only when main did not return early, so the file mode and the bad-parameter path
		// return without calling System.exit.
		System.exit(0);
		
	}
	
	/**
	 * Builds a trailing window ending now from unit and quantity, returning null and writing the
	 * reason to pw when any value is missing or invalid.
	 */
	protected long []getStartAndEnd(PrintWriter pw, Properties prop){
		if (prop == null){
			writeMessage(pw,"No time unit and quantity supplied");
			return null;
		}
		String timeUnit = prop.getProperty(TIME_UNIT_PARAM);
		if (timeUnit == null){
			timeUnit =	prop.getProperty(TIME_UNIT_PARAM_SHORT);
		}
		if (timeUnit == null){
			writeMessage(pw,"No time unit supplied");
			return null;
		}
		
		// Only "h" (3600 seconds) and "m" (60 seconds) are accepted, in any case; anything else
		// maps to 0 and is rejected.
		int unitSeconds = 
				timeUnit.equalsIgnoreCase("h") ? 60 * 60 :
					(timeUnit.equalsIgnoreCase("m") ? 60 : 0);
		
		if (unitSeconds == 0){
			writeMessage(pw, "Wrong time unit supplied");
			return null;
		}
		String timeQuantity = prop.getProperty(TIME_QUANTITY_PARAM);
		if (timeQuantity == null){
			timeQuantity =	prop.getProperty(TIME_QUANTITY_PARAM_SHORT);
		}
		if (timeQuantity == null){
			writeMessage(pw,"No time quantity supplied");
			return null;
		}
		
		int timeQuantityValue = 0;
		try{
			timeQuantityValue = Integer.parseInt(timeQuantity);
		}catch(Exception e){
			writeMessage(pw,"Could not parse time parameters");
			return null;
		}
		
		// The cast to long comes first so the product is computed in long arithmetic: unit "h"
		// with quantity 2 gives 2 * 1000 * 3600 = 7,200,000 ms, and start is now minus that.
		long timeQuantityMillis = (long) timeQuantityValue * 1000 * unitSeconds;
		Date now = new Date();
		long end = now.getTime();
		long start = end - timeQuantityMillis;
		return new long[] {start, end};
	}
	
	private void writeMessage(PrintWriter pw, String message){
		if (pw != null){
			pw.write(message + "\n");
		}
	}
	
	
	/**
	 * Returns null for no arguments or an odd count, which main answers by printing usage.
	 * Example: {"-apps", "a1"} yields apps=a1.
	 */
	private static Properties getArgumentsAsProperties(String []args){
		if (args == null || args.length == 0 || args.length % 2 == 1){
			return null;
		}
		Properties prop = new Properties();
		for (int i = 0; i < args.length - 1; i += 2){
			String key = args[i];
			// A key without a leading dash is kept whole, and a later duplicate key overwrites the
			// earlier value.
			if (key != null && key.startsWith("-")){
				key = key.substring(1);
			}
			String value = args[i + 1];
			prop.setProperty(key, value);
		}
		
		return prop;
	}
	
	private static String getUsage(){
		StringBuffer sb = new StringBuffer();
		sb.append("Usage: zalmerioPRClient -zalmerioURL <zalmerioUrl> <options>\n");
		sb.append("Where zalmerioUrl is the URL of the ZalmeRio to connect to\n");
		sb.append("and possible options include:\n");
		sb.append("  -ip <ip of host>\n");
		sb.append("  -user <user name to connect to ZalmeRio server>\n");
		sb.append("  -password <password to connect to ZalmeRio server>\n");
		sb.append("  -apps <application ids - comma seperated>\n");
		sb.append("  -start <start time in milliseconds or in format MM/dd/yy:HH:mm:ss>\n");
		sb.append("  -end <end time in milliseconds or in format MM/dd/yy:HH:mm:ss>\n");
		sb.append("  -quantity <time quantity for \"last\"; used in combination with unit\n");
		sb.append("  -unit <time unit for \"last\": h for hours, m for minutes>\n");
		sb.append("  -end <end time in milliseconds or in format MM/dd/yy:HH:mm:ss>\n");
		sb.append("  -file <input file to read results from. No connection will be established>\n");
		sb.append("  -debug < file to write debug information to>\n");
		sb.append("  -authuser <user name for connecting to application host>\n");
		sb.append("  -authpwd <password for connecting to application host>\n");
		sb.append("  -applicationpath <application path>\n");
		
		return sb.toString();
	}
	
	/**
	 * Each line gets an HTML break appended. The reader is closed when the method ends.
	 */
	protected void writeFromInputFile(String file){
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file))));
			String line = null;
			System.out.println("<br>");
			while((line=br.readLine())!= null){
				System.out.println(line + "<br>");
			}
		} catch (FileNotFoundException e) {
			System.out.println("<br>File " + file + " not found<br>");
		} catch (IOException e) {
			System.out.println("<br>Failed to read line from file " + file + "<br>");
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	protected void writeProperties(PrintWriter pr, Properties prop){
		
		if (pr == null || prop == null || prop.isEmpty()){
			return;
		}
		// passwords are masked before being written to the debug output
		Properties shown = (Properties)prop.clone();
		if (shown.containsKey(PWD_PARAM)){
			shown.setProperty(PWD_PARAM, "****");
		}
		if (shown.containsKey(AUTH_PWD_PARAM)){
			shown.setProperty(AUTH_PWD_PARAM, "****");
		}
		// Properties.toString wraps the entries in braces, which are trimmed so only "key=value"
		// pairs reach the debug file.
		String propStr = shown.toString();
		if (propStr.startsWith("{")){
			propStr = propStr.substring(1);
		}
		if (propStr.endsWith("}")){
			propStr = propStr.substring(0,propStr.length() - 1);
		}
		pr.write(propStr + "\n");
	}
	
}
