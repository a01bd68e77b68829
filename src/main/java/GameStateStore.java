import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

/**
 * Keeps one saved game in two records. Record 1 holds the ints in the order saveRecords writes
 * them. Record 2 holds the grid as 20 × boardColumns bytes (180 with 9 columns). onLoad, onCreate
 * and saveRecords must keep the same order.
 */
public final class GameStateStore extends RecordStoreBase
{
	private int level, rows, columns, speed, pieceCount;
	private int[] pieceX, pieceY, pieceRotation;
	private int pieceType,shapeCount;
	private int[] shapeOffsetX, shapeOffsetY, shapeColor;
	/**
	 * 20 rows by boardColumns. Grids passed to setState need at least this size.
	 */
	private int[][] grid = new int[20][UiUtils.boardColumns];
	
	public GameStateStore(String recordStoreName)
	{
		super(recordStoreName);


		// Opening runs onLoad or onCreate, so after construction the fields hold either the stored
		// game or the defaults just written.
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
	

	private void clearState()
	{
		level = 0;
		// Each count is 1 with one-element arrays, because the save loops index the arrays up to
		// pieceCount and shapeCount.
		rows = 1;
		columns = 0;
		speed = 1;
		pieceCount = 1;
		pieceX = new int[] { 1 };
		pieceY = new int[] { 1 };
		pieceRotation = new int[] { 1 };
		pieceType = 1;
		shapeCount = 1;
		shapeOffsetX = new int[] { 1 };
		shapeOffsetY = new int[] { 1 };
		shapeColor = new int[] { 1 };

		// Clears the current grid array in place, so an array handed in through setState or out
		// through getGrid is zeroed too.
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
		// Opening first loads the stored data. clearState then replaces it before both records are
		// overwritten.
		openStore();
		clearState();
		saveRecords();
		if (super.getRecordStore() != null) super.closeStore();
	}

	public final boolean hasData()
	{
		// Only the board decides: an all-zero grid counts as no saved game, whatever the other
		// fields hold.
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
	

	public final void setState(int level, int rows, int columns, int speed, int pieceCount, int[] pieceX,
							   int[] pieceY, int[] pieceRotation, int pieceType, int shapeCount, int[] shapeOffsetX, int[] shapeOffsetY, int[] shapeColor, int[][] grid)
	{
		// Must come before the assignments, because opening runs onLoad, which would replace them
		// with the stored values. onLoad also writes into the grid array held until now.
		openStore();

				this.rows = rows;
				this.columns = columns;
				this.speed = speed;
				this.pieceCount = pieceCount;
				// The arrays are kept by reference, not copied. Their lengths must be at least
				// pieceCount and shapeCount.
				this.pieceX = pieceX;
				this.pieceY = pieceY;
				this.pieceRotation = pieceRotation;
				this.pieceType = pieceType;
				this.shapeCount = shapeCount;
				this.shapeOffsetX = shapeOffsetX;
				this.shapeOffsetY = shapeOffsetY;
				this.shapeColor = shapeColor;

				this.level = level;
				this.grid = grid;

		saveRecords();
	
			
				if (super.getRecordStore()!=null) super.closeStore();
	}
	

	protected final void onLoad()
	{
	
		try
		{
					// Record 1 is read in exactly the order saveRecords writes it. If reading
					// fails part way, the fields already read keep their new values and the error
					// is only printed.
					byte[] data = super.getRecordStore().getRecord(1);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));
					
					level = dis.readInt();
					
					rows = dis.readInt();
					columns = dis.readInt();
					speed = dis.readInt();

					pieceCount = dis.readInt();
							pieceX = new int[pieceCount];
							for (int i = 0; i < pieceCount; i++)
							{
								pieceX[i] = dis.readInt();
							}

							pieceY = new int[pieceCount];
							for (int i = 0; i < pieceCount; i++)
							{
								pieceY[i] = dis.readInt();
							}

							pieceRotation = new int[pieceCount];
							for (int i = 0; i < pieceCount; i++)
							{
								pieceRotation[i] = dis.readInt();
							}
							pieceType = dis.readInt();

							shapeCount = dis.readInt();
							shapeOffsetX = new int[shapeCount];
							for (int i = 0; i < shapeCount; i++)
							{
								shapeOffsetX[i] = dis.readInt();
							}

							shapeOffsetY = new int[shapeCount];
							for (int i = 0; i < shapeCount; i++)
							{
								shapeOffsetY[i] = dis.readInt();
							}

							shapeColor = new int[shapeCount];
							for (int i = 0; i < shapeCount; i++)
							{
								shapeColor[i] = dis.readInt();
							}

					// grid data
					data = super.getRecordStore().getRecord(2);
					dis = new DataInputStream(new ByteArrayInputStream(data, 0, data.length));

					byte[] buffer = new byte[20*UiUtils.boardColumns];
					for (int i = 0; i < 20 * UiUtils.boardColumns; i++) buffer[i] = 0;

					try
					{
						// A shorter grid record fills the leading cells and leaves the rest 0
						// instead of failing.
						dis.readFully(buffer);
					}
					catch (EOFException ex)
					{
						
					}
					
					for (int gameY = 0; gameY < 20; gameY++)
							{
						for (int gameX = 0; gameX < UiUtils.boardColumns; gameX++)
									{
									// Bytes come back signed, so only cell values in -128..127
									// survive a save and load unchanged.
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
		// A new store gets the default state. The two addRecord calls give IDs 1 and 2, which
		// saveRecords later overwrites with setRecord.
		clearState();

		try
		{


				ByteArrayOutputStream data = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(data);

				dos.writeInt(level);
				dos.writeInt(rows);
				dos.writeInt(columns);
				dos.writeInt(speed);
				dos.writeInt(pieceCount);
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceX[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceY[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceRotation[i]);
				}
				dos.writeInt(pieceType);
				dos.writeInt(shapeCount);
				for (int i = 0; i < shapeCount; i++)
				{
					dos.writeInt(shapeOffsetX[i]);
				}
				for (int i = 0; i < shapeCount; i++)
				{
					dos.writeInt(shapeOffsetY[i]);
				}
				for (int i = 0; i < shapeCount; i++)
				{
					dos.writeInt(shapeColor[i]);
				}

				dos.flush();
				dos.close();
				byte[] dat = data.toByteArray();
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

				ByteArrayOutputStream data = new ByteArrayOutputStream();
				
				DataOutputStream dos = new DataOutputStream(data); 

				dos.writeInt(level);

				dos.writeInt(rows);
				dos.writeInt(columns);
				dos.writeInt(speed);
				dos.writeInt(pieceCount);
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceX[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceY[i]);
				}
				for (int i = 0; i < pieceCount; i++)
				{
					dos.writeInt(pieceRotation[i]);
				}
				dos.writeInt(pieceType);

				dos.writeInt(shapeCount);
				for (int i = 0; i < shapeCount; i++)
				{
					dos.writeInt(shapeOffsetX[i]);
				}
				for (int i = 0; i < shapeCount; i++)
				{
					dos.writeInt(shapeOffsetY[i]);
				}
				for (int i = 0; i < shapeCount; i++)
				{
					dos.writeInt(shapeColor[i]);
				}

				dos.flush();
				dos.close();
				byte[] dat = data.toByteArray();
				// setRecord needs records 1 and 2 to exist, which onCreate ensures when the store
				// is first created.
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
	

	public final int getLevel()
	{
		return level;
	}

	public final int[][] getGrid()
	{
		return grid;
	}

	public final int getRows()
	{
		return rows;
	}

	public final int getColumns()
	{
		return columns;
	}

	public final int getSpeed()
	{
		return speed;
	}

	public final int[] getPieceX()
	{
		return pieceX;
	}

	public final int[] getPieceY()
	{
		return pieceY;
	}

	public final int[] getPieceRotation()
	{
		return pieceRotation;
	}

	public final int[] getShapeOffsetX()
	{
		return shapeOffsetX;
	}

	public final int getPieceType()
	{
		return pieceType;
	}

	public final int[] getShapeOffsetY()
	{
		return shapeOffsetY;
	}

	public final int[] getShapeColor()
	{
		return shapeColor;
	}



}
