/*
 * Keeps one saved game in a record store as two records: record 1 holds score, stage, progress and
 * the current and next piece as big-endian ints, and record 2 holds the board at one byte per
 * cell. reload, resetAndSave and setState each call openStore, which runs onLoad when records
 * exist or onCreate on an empty store, then work on the fields and close the store. onCreate adds
 * both records once with addRecord, and saveRecords later overwrites them in place with setRecord.
 * The getters return the fields themselves.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public final class GameStateStore extends RecordStoreBase
{
	private int score, stage, progress, pieceType, pieceCount;
	private int[] pieceColors, pieceColumns, pieceRows;
	private int nextPieceType,nextPieceCount;
	private int[] nextPieceColors, nextPieceColumns, nextPieceRows;
	/**
	 * 20 rows by boardColumns (9) columns, indexed [row][column]; only rows below boardRows keep
	 * their values when saved.
	 */
	private int[][] grid = new int[20][UiUtils.boardColumns];
	
	public GameStateStore(String recordStoreName)
	{
		super(recordStoreName);


		// Through openStore this loads saved values, or writes defaults on first use, then the
		// store is closed again.
		reload();
	}

	public final void reload()
	{
		try
		{
			openStore();

			if (super.getRecordStore() != null) super.closeStore();
		}
		catch (Exception e)
		{
			
			UiUtils.showError(null, "Could not open record store. " , e);
		}
		
	}
	

	/**
	 * The grid is zeroed in place, so an array shared through setState or getGrid is cleared as
	 * well.
	 */
	private void clearState()
	{
		score = 0;
		// Each count is 1 with one-element arrays, because the save loops index the arrays up to
		// pieceCount and nextPieceCount.
		stage = 1;
		progress = 0;
		pieceType = 1;
		pieceCount = 1;
		pieceColors = new int[] { 1 };
		pieceColumns = new int[] { 1 };
		pieceRows = new int[] { 1 };
		nextPieceType = 1;
		nextPieceCount = 1;
		nextPieceColors = new int[] { 1 };
		nextPieceColumns = new int[] { 1 };
		nextPieceRows = new int[] { 1 };

		for (int i = 0; i < 20; i++)
		{
			for (int ii = 0; ii < UiUtils.boardColumns; ii++)
			{
				grid[i][ii] = 0;
			}
		}
	}

	public final void resetAndSave()
	{
		// openStore runs onLoad first, which fills the fields from the store; clearState must come
		// after it, or the reset would be overwritten before saveRecords runs.
		openStore();
		clearState();
		saveRecords();
		if (super.getRecordStore() != null) super.closeStore();
	}

	public final boolean hasData()
	{
		// True as soon as any cell is nonzero; an all-zero board counts as no saved game even when
		// score is not 0.
		if (grid != null)
		{
			for (int y = 0; y < 20; y++)
			{
				for (int x = 0; x < UiUtils.boardColumns; x++)
				{
					if (grid[y][x] != 0) return true;
				}
			}
		}

		return false;
	}
	

	public final void setState(int score, int stage, int progress, int pieceType, int pieceCount, int[] pieceColors,
							   int[] pieceColumns, int[] pieceRows, int nextPieceType, int nextPieceCount, int[] nextPieceColors, int[] nextPieceColumns, int[] nextPieceRows, int[][] grid)
	{
		// Opened before the fields are set because opening runs onLoad, which would otherwise
		// replace the new values with the stored ones.
		openStore();

				this.stage = stage;
				this.progress = progress;
				this.pieceType = pieceType;
				this.pieceCount = pieceCount;
				// The arrays are kept by reference, not copied. Their lengths must be at least
				// pieceCount and nextPieceCount.
				this.pieceColors = pieceColors;
				this.pieceColumns = pieceColumns;
				this.pieceRows = pieceRows;
				this.nextPieceType = nextPieceType;
				this.nextPieceCount = nextPieceCount;
				this.nextPieceColors = nextPieceColors;
				this.nextPieceColumns = nextPieceColumns;
				this.nextPieceRows = nextPieceRows;

				// grid needs 20 rows of at least boardColumns cells, the range that saveRecords
				// and onLoad index.
				this.score = score;
				this.grid = grid;

		saveRecords();
	
			
				if (super.getRecordStore()!=null) super.closeStore();
	}
	

	protected final void onLoad()
	{
	
		try
		{
					// Record 1 is read in the exact order onCreate and saveRecords write it; with
					// both counts at 1 that is 13 ints, 52 bytes. A negative count throws when its
					// array is made and ends in the catch below, leaving the fields read so far
					// changed.
					byte[] data = super.getRecordStore().getRecord(1);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
					
					score = dis.readInt();
					
					stage = dis.readInt();
					progress = dis.readInt();
					pieceType = dis.readInt();

					pieceCount = dis.readInt();
							pieceColors = new int[pieceCount];
							for (int i = 0; i < pieceCount; i++)
							{
								pieceColors[i] = dis.readInt();
							}

							pieceColumns = new int[pieceCount];
							for (int i = 0; i < pieceCount; i++)
							{
								pieceColumns[i] = dis.readInt();
							}

							pieceRows = new int[pieceCount];
							for (int i = 0; i < pieceCount; i++)
							{
								pieceRows[i] = dis.readInt();
							}
							nextPieceType = dis.readInt();

							nextPieceCount = dis.readInt();
							nextPieceColors = new int[nextPieceCount];
							for (int i = 0; i < nextPieceCount; i++)
							{
								nextPieceColors[i] = dis.readInt();
							}

							nextPieceColumns = new int[nextPieceCount];
							for (int i = 0; i < nextPieceCount; i++)
							{
								nextPieceColumns[i] = dis.readInt();
							}

							nextPieceRows = new int[nextPieceCount];
							for (int i = 0; i < nextPieceCount; i++)
							{
								nextPieceRows[i] = dis.readInt();
							}

					// grid data
					data = super.getRecordStore().getRecord(2);
					dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));

					// 20 * 9 = 180 bytes, one per cell in row-major order.
					byte[] buffer = new byte[20*UiUtils.boardColumns];
					for (int i = 0; i < 20 * UiUtils.boardColumns; i++) buffer[i] = 0;

					try
					{
						// A record shorter than the buffer ends in an EOFException that is
						// ignored; the bytes after the data stay 0, so those cells load as empty.
						dis.readFully(buffer);
					}
					catch (EOFException ex)
					{
						
					}
					
					for (int gameY = 0; gameY < 20; gameY++)
							{
						for (int gameX = 0; gameX < UiUtils.boardColumns; gameX++)
									{
									// Cell (row 2, column 3) comes from index 2 * 9 + 3 = 21. The
									// byte is signed, so a stored value above 127 loads as
									// negative. Cells go into the array grid refers to, which
									// after setState is the caller's.
									grid[gameY][gameX] = buffer[gameY * UiUtils.boardColumns + gameX];
									}
							}

		}
		catch (Exception e)
		{
			UiUtils.showError(null, "The data could not be loaded from the record store. " , e);
		}
	}

	protected final void onCreate()
	{
		// The records written below hold the defaults, and the grid record is all zeros.
		clearState();

		try
		{


				ByteArrayOutputStream data = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(data);

				dos.writeInt(score);
				dos.writeInt(stage);
				dos.writeInt(progress);
				dos.writeInt(pieceType);
				dos.writeInt(pieceCount);
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceColors[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceColumns[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceRows[i]);
				}
				dos.writeInt(nextPieceType);
				dos.writeInt(nextPieceCount);
				for (int i = 0; i < nextPieceCount; i++)
				{
					dos.writeInt(nextPieceColors[i]);
				}
				for (int i = 0; i < nextPieceCount; i++)
				{
					dos.writeInt(nextPieceColumns[i]);
				}
				for (int i = 0; i < nextPieceCount; i++)
				{
					dos.writeInt(nextPieceRows[i]);
				}

				dos.flush();
				dos.close();
				byte[] dat = data.toByteArray();
				// In a new store this first addRecord gets record ID 1 and the next gets ID 2, the
				// IDs that onLoad and saveRecords use.
				super.getRecordStore().addRecord(dat, 0, dat.length);

				data = new ByteArrayOutputStream();
				dos = new DataOutputStream(data);

				for (int i = 0; i < 20; i++)
				{
					for (int ii = 0; ii < UiUtils.boardColumns; ii++)
					{
						// Rows from boardRows on are stored as 0, so with 15, rows 15 to 19
						// are never kept. writeByte keeps only the low 8 bits of each cell.
						dos.writeByte((UiUtils.boardRows != 0) && (i < UiUtils.boardRows) ? grid[i][ii] : 0);
					}
				}

				dos.flush();
				dos.close();
				dat = data.toByteArray();
				super.getRecordStore().addRecord(dat, 0, dat.length);

				

			
		}
		catch (Exception e)
		{
			UiUtils.showError(null, "Unable to update the record store. ", e);

		}

	
	}
	
	private void saveRecords()
	{
	
		try
		{

				// setRecord needs records 1 and 2 to exist; openStore runs onCreate on an empty
				// store before any call here. Errors are only printed, and if the second setRecord
				// fails, record 1 is already new while record 2 stays old.
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				
				DataOutputStream dos = new DataOutputStream(data); 

				dos.writeInt(score);

				dos.writeInt(stage);
				dos.writeInt(progress);
				dos.writeInt(pieceType);
				dos.writeInt(pieceCount);
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceColors[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceColumns[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceRows[i]);
				}
				dos.writeInt(nextPieceType);

				dos.writeInt(nextPieceCount);
				for (int i = 0; i < nextPieceCount; i++)
				{
					dos.writeInt(nextPieceColors[i]);
				}
				for (int i = 0; i < nextPieceCount; i++)
				{
					dos.writeInt(nextPieceColumns[i]);
				}
				for (int i = 0; i < nextPieceCount; i++)
				{
					dos.writeInt(nextPieceRows[i]);
				}

				dos.flush();
				dos.close();
				byte[] dat = data.toByteArray();
				super.getRecordStore().setRecord(1, dat, 0, dat.length);

				data = new ByteArrayOutputStream();
				dos = new DataOutputStream(data);

				for (int gameY = 0; gameY < 20; gameY++)
				{
					for (int gameX = 0; gameX < UiUtils.boardColumns; gameX++)
					{
						dos.writeByte((UiUtils.boardRows != 0) && (gameY < UiUtils.boardRows) ? grid[gameY][gameX] : 0);
					}
				}

				dos.flush();
				dos.close();
				dat = data.toByteArray();
				super.getRecordStore().setRecord(2, dat, 0, dat.length);

		}
		catch (Exception e)
		{
			UiUtils.showError(null, "Unable to update the record store. " , e);
		}

	}
	

	public final int getScore()
	{
		return score;
	}

	/**
	 * Returns the live array; changes by the caller alter what the next save writes and what
	 * hasData sees.
	 */
	public final int[][] getGrid()
	{
		return grid;
	}

	public final int getStage()
	{
		return stage;
	}

	public final int getProgress()
	{
		return progress;
	}

	public final int getPieceType()
	{
		return pieceType;
	}

	public final int[] getPieceColors()
	{
		return pieceColors;
	}

	public final int[] getPieceColumns()
	{
		return pieceColumns;
	}

	public final int[] getPieceRows()
	{
		return pieceRows;
	}

	public final int[] getNextPieceColors()
	{
		return nextPieceColors;
	}

	public final int getNextPieceType()
	{
		return nextPieceType;
	}

	public final int[] getNextPieceColumns()
	{
		return nextPieceColumns;
	}

	public final int[] getNextPieceRows()
	{
		return nextPieceRows;
	}



}
