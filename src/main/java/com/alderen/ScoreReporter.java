/*
 * Posts a score as a scoreadd request with mode 1 through the ApiClient passed to the second
 * constructor, which must run before submitScore.
 */
package com.alderen;

public final class ScoreReporter
{
	private static ApiClient api;
	
    public ScoreReporter()
    {
    }
    
    public ScoreReporter(ApiClient client)
    {
    	api = client;
    }
    
    public static void submitScore( String pid, int score, String scpkey ) {
		String request;
		
		// Player ID
		request = "pid="+pid;
		
		// Score
		request += "&score="+Integer.toString( score );

		// SCP key
		request += "&scp="+scpkey;
		
		api.send(request,"scoreadd",1);
	}
}
