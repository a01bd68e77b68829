import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import com.alderen.ApiClient;
import com.alderen.ScoreReporter;

//Maintains high score table records
public final class HighScoreTable extends RecordStoreBase {
    /**
     * names and scores are parallel arrays of UiUtils.highScoreCount entries, scores kept in descending
     * order with index 0 the best.
     */
    private String[] names;             // high score usernames
    private int[] scores;               // high score scores
	private ApiClient store;
    public HighScoreTable(String storeName) {
        super(storeName);
		// Allocated before loadScores because onLoad and onCreate write into them.
		names = new String[UiUtils.highScoreCount];
		scores = new int[UiUtils.highScoreCount];
		store = new ApiClient();
		
		new ScoreReporter(store);
        loadScores();

		com.alderen.ApiClient.setChannelId(7);								// Channel ID
		com.alderen.ApiClient.setPassword("YOUR_API_PASSWORD");							// API password
		com.alderen.ApiClient.setGameId(0);								// Game ID
     }

     //Sets the player names to 'A' and player scores to 0
    private void resetEntries() {
        String defaultName;                 // default name
        for (int i = 0; i < names.length; i++) {
            defaultName = "";
            // Default name is UiUtils.maxNameLength copies of 'A', e.g. "AAA" for 3.
            for (int j = 0; j < UiUtils.maxNameLength; j++)
                defaultName += "A";
            names[i] = defaultName;
            scores[i] = 0;
        }
    }

    //Loades scores from the record store
    private void loadScores() {
        try {
            openStore();
            if (getRecordStore() != null) {
                closeStore();
            }
        } catch (Exception error) {
            UiUtils.showError(null, "Unable to load the high scores. ", error);
        }
    }

    //Returns the scores from the high score table
    public final int[] getScores() {
        return scores;
    }

    //Returns the names from the high score table
    public final String[] getNames() {
        return names;
    }

    //Adds a new score to the high score table.
    //If it is a high score then it is added to the table
    public final void addScore(int score, String name) {
    	String serverName = name;
		ScoreReporter.submitScore(name, score, String.valueOf(score));
		// Blocks the calling thread, polling every 500 ms for up to 30 s until ApiClient.mode
		// becomes 1.
		long startTime = System.currentTimeMillis();
		//wait up to 30 seconds for the server's reply
		while (ApiClient.mode != 1 && (System.currentTimeMillis() - startTime < 30000L)){
		  try {
			Thread.sleep(500L);
		  } catch (Exception e) { }
		}	
		// A server message replaces the entered name: uppercased, cut to UiUtils.maxNameLength
		// characters, and every character outside A-Z and 0-9 turned into a space, e.g. "ab-c"
		// becomes "AB C".
		if(ApiClient.getServerMessage() != null){
			serverName = ApiClient.getServerMessage().toUpperCase();
			if(serverName.length() > UiUtils.maxNameLength)
				serverName = serverName.substring(0,UiUtils.maxNameLength);
			//clear the entered name of any characters that shouldn't be there!
			for(int i=0; i < serverName.length();i++){
				if((serverName.charAt(i) < 'A' || serverName.charAt(i) > 'Z') && (serverName.charAt(i) < '0' || serverName.charAt(i) > '9')) {
					// replace changes every occurrence of that character but keeps the length, so
					// the loop index stays valid.
					serverName = serverName.replace(serverName.charAt(i), ' ');
				}
			}
		}	
        try {
            for (int i = 0; i < names.length; i++) {
                // >= places a new score above existing equal ones; the shift drops the last entry,
                // and a score below all entries changes nothing and is not saved.
                if (score >= scores[i]) {
                    openStore();                               
                    // Shift each entry down into the next slot until
                    // reaching the position the score is inserted into
                    for (int j = names.length - 1; j > i; j--) {
                        scores[j] = scores[j - 1];
                        names[j] = names[j - 1];
                    }
                    scores[i] = score;
                    names[i] = serverName;
                    saveRecords();

                    if (getRecordStore() != null) {
                        closeStore();
                    }
                    break;
                }
            }
        } catch (Exception error) {
            UiUtils.showError(null, "The high score table could not be updated. ", error);
        }
    }

    //Checks to see if the score is higher than any score in the high score table
    public final boolean isHighScore(int score) {
        // Compares with the lowest entry only, which works because scores stay descending; a tie
        // counts as a high score.
        if (score >= scores[names.length - 1])
            return true;
        else
            return false;
    }

    // Load users and scores from store
	protected final void onLoad() { 
        try {
            for (int i = 0; i < names.length; i++) {
            	// Record IDs start at 1, and record i+1 holds entry i in the order onCreate added
            	// them.
            	byte data[] = getRecordStore().getRecord(i+1);                        
                DataInputStream buffer = new DataInputStream(new ByteArrayInputStream(data, 0, data.length)); 
                scores[i] = buffer.readInt();              
                names[i] = buffer.readUTF();               
            }
        } catch (Exception error) {
            UiUtils.showError(null, "The data could not be loaded from the record store. ", error);
        }
    } 
	//Creates the default records in the record store
    protected final void onCreate() {
        // Fill entries with defaults
    	byte[] data = null;
        resetEntries();
        try {
            for (int i = 0; i < names.length; i++){
                ByteArrayOutputStream bas = new ByteArrayOutputStream(100);
                DataOutputStream buffer = new DataOutputStream(bas);    
                // Each record is an int score followed by a UTF name; onLoad and saveRecords must
                // use the same order.
                buffer.writeInt(scores[i]);                      
                buffer.writeUTF(names[i]);                     
                buffer.flush();
                buffer.close();
                data = bas.toByteArray();
                getRecordStore().addRecord(data,0,data.length);    
            }
        } catch (Exception error) {
            UiUtils.showError(null, "Unable to create default data for the record store. ", error);
        }
		
    }

    //Saves the records to the record store
    private void saveRecords() {
        try {
            byte[] data = null;
            for (int i = 0; i < names.length; i++){
                ByteArrayOutputStream bas = new ByteArrayOutputStream(100);
                DataOutputStream buffer = new DataOutputStream(bas);    
                buffer.writeInt(scores[i]);                     
                buffer.writeUTF(names[i]);                    
                buffer.flush();
                buffer.close();
                data = bas.toByteArray();
                // setRecord overwrites the IDs onCreate added, so the store must already hold
                // names.length records.
                getRecordStore().setRecord(i + 1, data, 0, data.length);    
            }
        } catch (Exception error) {
            UiUtils.showError(null, "Unable to update the record store. ", error);
        }
    }

}
