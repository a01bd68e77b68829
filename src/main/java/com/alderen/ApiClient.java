/*
 * Sends one form-encoded POST at a time. send builds the request from the static game, channel and
 * password settings and marks it pending. A background thread polls the shared static state every
 * 100 ms, performs the request, and leaves the outcome in state, status and lastResponse for
 * callers to poll. All fields are static, so every instance shares one request slot and at most
 * one worker thread.
 */
package com.alderen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Client for the Alderen API. Requests are posted to the server from a
 * background thread.
 */
public final class ApiClient implements Runnable
{
	public static String lastResponse;
	public static int mode;
	private static int gameId;
	private static int seedValue;
	private static int channelId;
	private static int status;
	private static String serverMessage;
	/**
	 * Refreshed on send, on writing the request and on every byte read; the 9-second timeout is
	 * measured from it.
	 */
	private static long lastActivity;
	private static String password;
	/**
	 * Volatile because the game thread reads it while run writes it: 0 means idle or failed, 1
	 * done, 2 pending and 3 timed out.
	 */
	public static volatile int state;
	private static String dump;
	private static String apiVersion;
	private static String url;
	private static String responseBody;
	private static Thread thread;
	private static HttpConnection connection;
	private static DataInputStream input;
	private static DataOutputStream output;
	private static String request;
	private static boolean running;
	private static boolean looping;
	private static boolean plainMode;
	
	static
	{
		ApiClient.lastResponse = "";
		// -99 marks the game, seed and channel as not set.
		gameId = -99;
		seedValue = -99;
		channelId = -99;
		serverMessage = null;
		password = "";
		ApiClient.dump = "";
		ApiClient.apiVersion = "22";
		ApiClient.url = "https://www.alderen.com/rxapi.php";
		// The system property score.server.url points the client at another score server.
		if (System.getProperty("score.server.url") != null) ApiClient.url = System.getProperty("score.server.url");
	}
	
	public ApiClient() {
		ApiClient.thread = null;
		ApiClient.looping = false;
	}
	
	public static void setGameId(final int gameId) {
		ApiClient.gameId = gameId;
	}
	
	public static String getServerMessage() {
		return ApiClient.serverMessage;
	}
	
	public static void setChannelId(final int channelId) {
		ApiClient.channelId = channelId;
	}
	
	public static void setPassword(final String password) {
		ApiClient.password = password;
	}
	
	/**
	 * Returns false and changes nothing while a request is pending or before the channel, password
	 * and game id are set. Otherwise it appends those fields, the API version and the request name
	 * to params and hands the result to the worker thread.
	 */
	public final boolean send(final String params, final String requestName, final int mode) {
		if (ApiClient.state == 2) {
			return false;
		}
		if (ApiClient.channelId == -99) {
			return false;
		}
		if (ApiClient.password.length() == 0) {
			return false;
		}
		if (ApiClient.gameId == -99) {
			return false;
		}
		ApiClient.request = params;
		ApiClient.request = ApiClient.request + "&gid=" + ApiClient.gameId;
		ApiClient.request = ApiClient.request + "&cid=" + ApiClient.channelId;
		ApiClient.request = ApiClient.request + "&cpw=" + ApiClient.password;
		if (ApiClient.seedValue >= 0) {
			ApiClient.request = ApiClient.request + "&sgd=" + ApiClient.seedValue;
		}
		ApiClient.request = ApiClient.request + "&rxv=" + ApiClient.apiVersion;
		if (ApiClient.dump != "") {
			ApiClient.request = ApiClient.request + "&dump=" + ApiClient.dump;
		}
		ApiClient.request = ApiClient.request + "&req=" + requestName;
		// The thread starts before state becomes 2 because startThread resets state to 0 when it
		// creates a thread; in the reverse order a new thread would never see the pending request.
		this.startThread();
		ApiClient.state = 2;
		ApiClient.plainMode = false;
		ApiClient.lastActivity = System.currentTimeMillis();
		// Stored for run, which uses it to choose how a plain reply is parsed.
		ApiClient.mode = mode;
		return true;
	}
	
	private void startThread() {
		if (ApiClient.thread == null) {
			ApiClient.thread = new Thread(this);
			ApiClient.state = 0;
			ApiClient.thread.start();
		}
	}
	
	@Override
	public final void run() {
		ApiClient.looping = true;
		while (ApiClient.looping) {
			switch (ApiClient.state) {
				case 2: {
					final StringBuffer sb = new StringBuffer();
					ApiClient.responseBody = "";
					ApiClient.running = true;
					// The finally block clears running, so each pending request gets one attempt.
					while (ApiClient.running) {
						try {
							ApiClient.connection = (HttpConnection)Connector.open(ApiClient.url);
							ApiClient.connection.setRequestMethod("POST");
							ApiClient.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							ApiClient.output = ApiClient.connection.openDataOutputStream();
							ApiClient.output.write(ApiClient.request.getBytes());
							ApiClient.output.close();
							ApiClient.lastActivity = System.currentTimeMillis();
							ApiClient.input = new DataInputStream(ApiClient.connection.openInputStream());
							int value;
							// Reads the reply byte by byte, each as one char, refreshing
							// lastActivity on each byte.
							while ((value = ApiClient.input.read()) != -1) {
								sb.append((char)value);
								ApiClient.lastActivity = System.currentTimeMillis();
							}
							ApiClient.responseBody = sb.toString();
							try {
								if (ApiClient.responseBody.length() > 0) {
									ApiClient.state = 1;
									// Normal replies start with a status code: "200 OK" gives
									// status 200 and lastResponse "OK". A reply of exactly four
									// characters is all status. One shorter than three characters
									// throws and lands in the catch below.
									if (!ApiClient.plainMode) {
										if (ApiClient.responseBody.length() > 3) {
											ApiClient.lastResponse = ApiClient.responseBody.substring(4, ApiClient.responseBody.length());
										}
										if (ApiClient.responseBody.length() == 4) {
											ApiClient.status = Integer.parseInt(ApiClient.responseBody.substring(0, 4).trim());
										}
										else {
											ApiClient.status = Integer.parseInt(ApiClient.responseBody.substring(0, 3).trim());
										}
										// A 4xx or 5xx status is the server's error.
										if (ApiClient.status >= 400) {
											ApiClient.state = 0;
										}
									}
									else {
										// In plain mode the whole body is kept. For mode -2 it is
										// read as semicolon-separated fields: "1;Busy;" gives
										// status 1 and serverMessage "Busy", while status 0 leaves
										// serverMessage unchanged.
										ApiClient.lastResponse = ApiClient.responseBody;
										if (ApiClient.mode == -2) {
											final int index = ApiClient.lastResponse.indexOf(';', 0);
											ApiClient.status = Integer.parseInt(ApiClient.lastResponse.substring(0, index));
											if (ApiClient.status != 0) {
												ApiClient.lastResponse = ApiClient.lastResponse.substring(index + 1);
												final int index2 = ApiClient.lastResponse.indexOf(';', 0);
												ApiClient.serverMessage = ApiClient.lastResponse.substring(0, index2);
											}
										}
									}
								}
								else {
									ApiClient.state = 0;
								}
							}
							catch (Exception ex) {
								// A reply too short or malformed to read is a failure too.
								ApiClient.state = 0;
							}
						}
						catch (Exception ex2) {
							// Any connection or I/O failure counts as failure and ends the
							// attempt.
							ApiClient.state = 0;
							ApiClient.running = false;
						}
						finally {
							ApiClient.lastActivity = System.currentTimeMillis();
							// The connection and streams are closed and nulled each time, so the
							// next request opens fresh ones.
							try {
								if (ApiClient.connection != null) {
									ApiClient.connection.close();
								}
								ApiClient.connection = null;
							}
							catch (IOException ex3) {}
							try {
								if (ApiClient.input != null) {
									ApiClient.input.close();
								}
								ApiClient.input = null;
							}
							catch (IOException ex4) {}
							try {
								if (ApiClient.output != null) {
									ApiClient.output.close();
								}
								ApiClient.output = null;
							}
							catch (IOException ex5) {}
							ApiClient.running = false;
						}
						if (System.currentTimeMillis() - ApiClient.lastActivity > 9000L) {
							ApiClient.state = 3;
							ApiClient.running = false;
						}
					}
					break;
				}
			}
			try {
				Thread.sleep(100L);
			}
			catch (InterruptedException ex6) {}
		}
		ApiClient.thread = null;
	}
}
