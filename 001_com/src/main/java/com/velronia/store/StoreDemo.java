/*
 * Command-line demo of JournalStore. It deletes two leftover files and opens a store with a
 * DefaultRecordFactory. It prompts for a record count and writes that many StoreRecords with even
 * ids, putting and committing each. It then adds one odd-id record and reads entries by position.
 * Next it adds id 600 and runs find for several ids, printing each position with getLastPosition.
 * browse is a separate prompt loop for reading records by number.
 */
package com.velronia.store;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

public class StoreDemo {

	public static void main(String[] argz) {
		File dbFile = new File(StringDecoder.decode(""));
		if (dbFile.exists()) {
			dbFile.delete();
		}
		File db = new File(StringDecoder.decode(""));
		if (db.exists()) {
			db.delete();
		}
		JournalStore store;
		int records;
		try {
			store = new JournalStore(StringDecoder.decode(""), StringDecoder.decode(""), new DefaultRecordFactory());
			try {
				
				
				records = 0;
				long time =System.currentTimeMillis();
				
				// A non-numeric answer throws NumberFormatException, which reaches the generic
				// Exception handler below.
				int tests = Integer.parseInt(FileUtils2.prompt(StringDecoder.decode(""),StringDecoder.decode("")));
				for (int i = 0; i < tests; i++) {
					records++;
					// Ids run 2, 4, ... up to 2*tests, so 10 tests end at id 20.
					int randId = records * 2;
					StoreRecord rec = new StoreRecord(randId, StringDecoder.decode(""), FileUtils2.randomString(30), FileUtils2.randomInt(5000, 1000000));
					store.put(rec, true);
					store.commit(rec);
				}
				int count = store.count();
				System.out.println(StringDecoder.decode("") + count);
				// records*2-5 is odd (15 for 10 records), so it matches none of the loop ids.
				StoreRecord rec = new StoreRecord((records * 2) - 5, StringDecoder.decode(""), FileUtils2.randomString(30), FileUtils2.randomInt(5000, 1000000));
				store.put(rec, true);
				store.commit(rec);
				count = store.count();
				System.out.println(StringDecoder.decode("") + records + StringDecoder.decode("") + FileUtils2.formatDuration(System.currentTimeMillis() - time));
				System.out.println(StringDecoder.decode("") + count);
				
				StoreEntry entry = store.read(1);
				System.out.println(StringDecoder.decode("") + entry.toString());
				try {
					entry = store.read(count);
					System.out.println(StringDecoder.decode("") + entry.toString());
					// count+2 lies past the count the store reported; the IOException catch below
					// covers these reads.
					entry = store.read(count + 2);
					System.out.println(StringDecoder.decode("") + entry.toString());
				} catch (IOException e){
					System.out.println(StringDecoder.decode(""));
				}
				
				
				time =System.currentTimeMillis();
				// 600 is also a loop id when at least 300 records were requested, and 602 when at
				// least 301 were.
				int id = 600;
				rec = new StoreRecord(id, StringDecoder.decode(""),StringDecoder.decode(""),8349);
				store.add(rec);
				int pos = store.find(id);
				System.out.println(StringDecoder.decode("")+ pos + StringDecoder.decode("") + store.getLastPosition());
				// read runs only for a positive position; zero or negative results from find are
				// just printed.
				if (pos > 0) {
					rec = (StoreRecord)store.read(pos);
					System.out.println(rec.toString());
				}
				id = 602;
				pos = store.find(id);
				System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + store.getLastPosition());
				if (pos > 0) {
					rec = (StoreRecord)store.read(pos);
					System.out.println(rec.toString());
				}

				pos = store.find(2);
				System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + store.getLastPosition());
				pos = store.find(tests/2);
				System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + store.getLastPosition());
				pos = store.find(tests);
				System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + store.getLastPosition());
				// tests*2+1 is odd and differs from records*2-5, so it matches no id written
				// above.
				pos = store.find((tests * 2) + 1);
				System.out.println(StringDecoder.decode("") +pos + StringDecoder.decode("") + store.getLastPosition());
				
				
				store.close();
				System.out.println(StringDecoder.decode(""));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		
	}

	public static void browse(JournalStore store) {
		String id = "";
		int recordId;
		// Repeats until the input equals the stop word given to equalsIgnoreCase, ignoring case.
		// Non-numeric or unreadable entries are logged and the prompt repeats.
		while (!(id = FileUtils2.prompt(StringDecoder.decode(""),StringDecoder.decode(""))).equalsIgnoreCase(StringDecoder.decode(""))) {
			try {
				recordId = Integer.parseInt(id);
				StoreEntry entry = store.read(recordId);
				System.out.println(entry.toString());
			} catch (NumberFormatException e1) {
				
				Logger2.write( 40000, StringDecoder.decode(""), e1.getMessage());
			} catch (IOException e) {
				Logger2.write( 40000, StringDecoder.decode(""), e.getMessage());
			}
		}
	}
}
