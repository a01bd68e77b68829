import javax.microedition.rms.RecordStore;

public abstract class RecordStoreBase 
{
	/**
	 * Creates a wrapper for the record store with the given name.
	 */
	
	
	public RecordStoreBase(String recordStoreName)
	{
		this.recordStoreName = recordStoreName;
	}
	
	
	/**
	 * The name of the record store, uniquely identifying it
	 */
	private String recordStoreName;
	
	/**
	 * The value of the record store, which is opened when openStore() is called and closed
	 * when closeStore() is called
	 */
	private RecordStore recordStore;
	
	/**
	 * Opens the RecordStore, creating it if needed, which can be called again after
	 * closeStore() to reopen it. Calls onLoad() if the store holds records,
	 * otherwise onCreate().
	 */
	public final void openStore()
	{
		try
		{
			// Passing true creates the store on first use. An empty store, new or not, is treated
			// as new and gets onCreate.
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			
			if (recordStore.getNumRecords() > 0)
			{
				onLoad();
			}
			else
			{
				onCreate();
			}
		}
		catch (Exception e)
		{
			UiUtils.showError(null, "Could not open the record store. " , e);
		}
	}
	
	/**
	 * Closes the RecordStore if it was opened before.
	 */
	public final void closeStore()
	{
		if (recordStore != null)
		{
			try
			{
				// The reference stays set after closing, so getRecordStore is still non-null
				// afterwards and a null check does not tell whether the store is open.
				recordStore.closeRecordStore();
			}
			catch (Exception e)
			{
				UiUtils.showError(null, "The record store could not be closed. " , e);
			}
		}
	}
	
	
	/**
	 * Returns the value of the record store
	 */
	public final RecordStore getRecordStore()
	{
		// Only usable between openStore and closeStore. onLoad and onCreate run while the store is
		// open.
		return recordStore;
	}
	
	
	/**
	 * Override this method to load your data when the store got loaded.
	 */
	abstract void onLoad();
	

	/**
	 * When there were no data records found, this method is called so that
	 * your code can create them.
	 */
	abstract void onCreate();

}
