/*
 * Persists the sound and vibration switches as one code from 0 to 3 in a named record store: sound
 * on adds 2 and vibration on adds 1. setSound and setVibration change one part of that code and
 * keep the other. saveValues rewrites the store from scratch, and loadValues reads record 1 back
 * into the array that getValues returns by reference.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsStore {

	private String storeName = null;
	
	private final int count = 1;
	
	private int[] values = new int[count];

	public SettingsStore(String stName) {
		this.storeName = stName;
		resetValues();
	}
	
	public final void resetValues() {
		// The default 3 means sound and vibration are both on.
		values[0] = 3;
	}
	
	public final void setSound(boolean flag) {
		// Example: from 1 (vibration only), turning sound on gives 3, and from 3 turning it off
		// gives 1; codes outside 0 to 3 are left unchanged.
		if (flag) {
			if (values[0] == 0) {
				values[0] = 2;
			} else if (values[0] == 1) {
				values[0] = 3;
			} else if (values[0] == 2) {
				values[0] = 2;
			} else if (values[0] == 3) {
				values[0] = 3;
			}
		} else {
			if (values[0] == 0) {
				values[0] = 0;
			} else if (values[0] == 1) {
				values[0] = 1;
			} else if (values[0] == 2) {
				values[0] = 0;
			} else if (values[0] == 3) {
				values[0] = 1;
			}
		}
	}
	
	public final void setVibration(boolean flag) {
		// Same pattern for vibration: 2 becomes 3 when it is turned on, and 3 becomes 2 when it is
		// turned off.
		if (flag) {
			if (values[0] == 0) {
				values[0] = 1;
			} else if (values[0] == 1) {
				values[0] = 1;
			} else if (values[0] == 2) {
				values[0] = 3;
			} else if (values[0] == 3) {
				values[0] = 3;
			}
		} else {
			if (values[0] == 0) {
				values[0] = 0;
			} else if (values[0] == 1) {
				values[0] = 0;
			} else if (values[0] == 2) {
				values[0] = 2;
			} else if (values[0] == 3) {
				values[0] = 2;
			}
		}
	}
	
	public final int[] getValues() {
		return this.values;
	}
	
	public final void deleteStore() {
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException ex) {
		} catch (RecordStoreException ex) {
		} catch (Exception e) {
		}
	}
	
	private void closeStore(RecordStore record) {
		try {
			if (record != null) {
				record.closeRecordStore();
			}
		} catch (RecordStoreException ex) {
		}
	}
	
	public final int loadValues() {
		RecordStore record = null;

		String buffer = null;
		
		// Each value takes one character, so only the first character of the record is parsed.
		int threshold = 1;
		
		int flag = 0;
		buffer = "";
		
		try {
			record = RecordStore.openRecordStore(storeName, false);
			byte[] data = record.getRecord(1);
			buffer = new String(data);
			record.closeRecordStore();
			
			for (int i = 0; i < count; i++) {
				values[i] = Integer.parseInt(buffer.substring(i * threshold,
				(i * threshold) + threshold));
			}
		} catch (RecordStoreNotOpenException ex) {
			flag = 1;
		} catch (RecordStoreException ex) {
			// Flag 2 also covers a missing store, which RapiddoBattle answers by resetting to the
			// default 3.
			flag = 2;
			closeStore(record);
		}
		return flag;
	}
	
	public final int saveValues() {
		RecordStore record = null;

		String buffer = null;
		
		deleteStore();
		
		int flag = 0;
		buffer = "";
		
		for (int i = 0; i < count; i++) {
			int digits = Integer.toString(values[i]).length();
			// For codes 0 to 3 needed is 0, so no zeros are added and the record is a single
			// digit.
			int needed = 1 - digits;
			
			for (int j = 0; j < needed; j++) {
				buffer += "0";
			}
			buffer += values[i];
		}
		
		byte[] data = buffer.getBytes();
		
		try {
			record = RecordStore.openRecordStore(storeName, true);
			int maxRecNum = 1;
			int recNum = record.getNumRecords();
			
			if (recNum == 0 && recNum < maxRecNum) {
				record.addRecord(data, 0, data.length);
			} else {
				record.setRecord(1, data, 0, data.length);
			}
			record.closeRecordStore();
		} catch (RecordStoreNotOpenException ex) {
			flag = -1;
		} catch (RecordStoreException ex) {
			flag = -2;
			closeStore(record);
		}
		return flag;
	}
}
