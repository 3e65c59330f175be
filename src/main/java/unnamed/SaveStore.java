/*
 * Persists game progress in MIDP record stores. The "savedata" store keeps stage level and money
 * in record 1 and a flag in record 2. The "score" store keeps 30 scores in record 1, and any other
 * named store keeps a counter as decimal text in record 1. Each method opens its store, reads or
 * writes one record through in-memory data streams, and closes it again. Errors are printed or
 * swallowed, so a failed load leaves the fields as they were.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {
	private RecordStore store = null;
	private byte[] lastRecord = null;

	private int stageLevel;
	public int stageMoney;
	public int[] scores = new int[31];

	public SaveStore() {	
	}

	public SaveStore(boolean flag) {
	}

	public SaveStore(int stageLevel, int stageMoney) {
		this.stageLevel = stageLevel;
		this.stageMoney = stageMoney;
	}

	/** Sets the record with this id, or adds it when the store holds no such record yet. */
	private void putRecord(int id, byte[] bytes) throws Exception {
		// Record ids are handed out in order from 1, so an id that is not below the next free id
		// is created by addRecord. That id comes out right only when every lower record already
		// exists.
		if (this.store.getNextRecordID() > id)
			this.store.setRecord(id, bytes, 0, bytes.length);
		else
			this.store.addRecord(bytes, 0, bytes.length);
	}

	public final void saveFlag(int id, boolean flag) {
		try {
			this.store = RecordStore.openRecordStore("savedata", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeBoolean(flag);
			dataStream.writeInt(2);
			byte[] bytes = byteStream.toByteArray();
			// record 1 is the stage's: kept free when no stage was saved yet
			if (this.store.getNextRecordID() == 1)
				this.store.addRecord(null, 0, 0);
			putRecord(2, bytes);
			byteStream.close();
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}
	} 
	public final void saveStage(int id, int level, int money) {
		try {
			this.store = RecordStore.openRecordStore("savedata", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeInt(level);
			dataStream.writeInt(money);
			// The record layout is level, money, then a constant 1, twelve bytes in all, and
			// loadStage reads them back in that order.
			dataStream.writeInt(1);
			byte[] bytes = byteStream.toByteArray();

			putRecord(1, bytes);
			byteStream.close();
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}		
	}

	public final void loadStage(int id) {
		try {	
			this.store = RecordStore.openRecordStore("savedata", true);
			// This throws when record 1 does not exist yet, and the catch below then leaves
			// stageLevel and stageMoney unchanged.
			byte[] bytes = this.store.getRecord(1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			DataInputStream dataStream = new DataInputStream(byteStream);
			this.stageLevel = dataStream.readInt();
			System.out.println("IN RU READ stageLv: " + this.stageLevel);
			this.stageMoney = dataStream.readInt();
			System.out.println("IN RU READ stageMoney: " + this.stageMoney);
			int saveId = dataStream.readInt();
			System.out.println("IN RU READ Saveid: " + saveId);
		} catch (Exception e) {
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}		 
	}

	public final void saveScores(int[] values) {
		try {
			this.store = RecordStore.openRecordStore("score", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			// Index 0 is skipped, so a 31-element array yields 30 ints, matching the 30 reads in
			// loadScores.
			for (int i = 1; i < values.length; i++) {
				dataStream.writeInt(values[i]);
				System.out.println("write score[i]: " + values[i]);
			}
			byte[] bytes = byteStream.toByteArray();
			putRecord(1, bytes);
			byteStream.close();
			dataStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}
	}
	
	public final void loadScores() {
		try {
			this.store = RecordStore.openRecordStore("score", true);
			byte[] bytes = this.store.getRecord(1);
			ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
			DataInputStream dataStream = new DataInputStream(byteStream);
			// Fills scores[1] to scores[30] and leaves scores[0] at 0. A shorter record ends the
			// loop at the first missing int, and the entries read before it are kept.
			for (int i = 1; i < 31; i++) {
				this.scores[i] = dataStream.readInt();
				System.out.println("read score[i]: " + this.scores[i]);
			}
		} catch (Exception e) {
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}		
	} 
	
	public final int readCounter(String storeName) {
		int value = 0;
		try {
			this.store = RecordStore.openRecordStore(storeName, true);
			// A zero size is treated as a new store, which is seeded with the text "0" so that
			// writeCounter later updates record 1. Otherwise record 1 is parsed as decimal text,
			// and text that does not parse falls to the catch and returns 0.
			if (this.store.getSize() != 0) {
				this.lastRecord = this.store.getRecord(1);
				value = Integer.parseInt(new String(this.lastRecord));
				this.store.closeRecordStore();
			} else {
				byte[] bytes = Integer.toString(0).getBytes();
				try {
					this.store.addRecord(bytes, 0, bytes.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.lastRecord = null;
				value = 0;
			}
		} catch (Exception e) {
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}
		this.lastRecord = null;
		return value;
	} 
	public final void writeCounter(int value, String storeName) {
		// The value is stored as decimal text, so 42 becomes the two bytes of "42", the form
		// readCounter parses.
		byte[] bytes = Integer.toString(value).getBytes();
		try {
			this.store = RecordStore.openRecordStore(storeName, true);
			putRecord(1, bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {
		}
		this.lastRecord = null;
	} 
}
