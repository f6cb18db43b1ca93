/*
 * Deletes the data and index files, opens a fresh DiskStore with a JournalRecordFactory, fills it
 * with a number of random FixedRecords read from input, then prints counts, timings, record
 * lookups and index searches before closing it. The queryLoop method reads ids from input and
 * prints the matching record until a stop word is typed.
 */
package com.velronia.storage.journal;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.IOException;

import unnamed.StringDecoder;

/**
 * Can be used to interactively query a cache.
 */
public class CacheDemo {

	/**
	 * Interactive loop to query.
	 */
	public static void queryLoop(DiskStore cache) {

		String line = null;
		while (true) {
			// Input is read again on each pass, and the loop ends only when the line matches the
			// decoded stop word, ignoring case.
			line = FileUtils2.readInput(StringDecoder.decode(""), StringDecoder.decode(""));
			if (line.equalsIgnoreCase(StringDecoder.decode(""))) {
				break;
			}
			try {
				// A line that is not a number throws NumberFormatException, which is logged at
				// level 40000, and the loop carries on.
				int id = Integer.parseInt(line);
				JournalRecord record = (JournalRecord) cache.getItem(id);
				System.out.println(record.toString());
			} catch (NumberFormatException ne) {
				PerfLog.logAt(40000, StringDecoder.decode(""), ne.getMessage());
			} catch (IOException ie) {
				PerfLog.logAt(40000, StringDecoder.decode(""), ie.getMessage());
			}
		}
	}

	public static void main(String[] args) {

		String dataFile = StringDecoder.decode("");
		File data = new File(dataFile);
		// Both files are deleted before the store is built, so each run starts from an empty
		// store.
		if (data.exists()) {
			data.delete();
		}
		String neighboringIndexFile = StringDecoder.decode("");
		File f = new File(neighboringIndexFile);
		if (f.exists()) {
			f.delete();
		}

		DiskStore cache = null;
		try {
			cache = new DiskStore(dataFile, neighboringIndexFile, new JournalRecordFactory());
		} catch (IOException ie) {
			ie.printStackTrace();
			return;
		}

		try {

			int count = 0;
			long start = System.currentTimeMillis();
			// If the typed count is not a number, the NumberFormatException falls through to the
			// generic Exception handler at the end, and no records are added.
			int numRecords = Integer.parseInt(FileUtils2.readInput(StringDecoder.decode(""), StringDecoder.decode("")));
			for (int i = 0; i < numRecords; i++) {

				count++;
				// Ids are count * 2, so they are even and rising: for 10 records they are 2, 4,
				// ..., 20.
				FixedRecord img = new FixedRecord(count * 2, StringDecoder.decode(""), FileUtils2.randomString(30), FileUtils2.randomInRange(5000, 1000000));
				cache.add(img, true);
				cache.update(img);
			}

			int currentCount = cache.count();
			System.out.println(StringDecoder.decode("") + currentCount);

			// Add an item that is not in the boundaries of the existing
			// FixedRecords
			FixedRecord img = new FixedRecord(count * 2 - 5, StringDecoder.decode(""), FileUtils2.randomString(30), FileUtils2.randomInRange(5000, 1000000));
			// With count = 10 this id is 15, an odd value that falls between the existing ids 14
			// and 16.
			cache.add(img, true);
			cache.update(img);

			currentCount = cache.count();
			System.out.println(StringDecoder.decode("") + count + StringDecoder.decode("") + FileUtils2.formatDuration(System.currentTimeMillis() - start));

			System.out.println(StringDecoder.decode("") + currentCount);
			JournalRecord fr = (JournalRecord) cache.getItem(1);
			System.out.println(StringDecoder.decode("") + fr.toString());
			// This inner catch means an IOException from either lookup prints a message, and the
			// delete and search steps below still run.
			try {
				fr = (JournalRecord) cache.getItem(currentCount);
				System.out.println(StringDecoder.decode("") + fr.toString());

				fr = (JournalRecord) cache.getItem(currentCount + 2);
				System.out.println(StringDecoder.decode("") + fr.toString());
			} catch (IOException e) {
				System.out.println(StringDecoder.decode(""));
			}

			start = System.currentTimeMillis();
			// The delete call is given a newly built record whose id is 600.
			FixedRecord rec = new FixedRecord(600, StringDecoder.decode(""), StringDecoder.decode(""), 8349);
			cache.delete(rec);

			int pos = cache.findIndex(600);
			System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + cache.getStats());
			// Only a positive result is used to fetch and print the item, so a result of 0 is not
			// fetched.
			if (pos > 0) {
				fr = (FixedRecord) cache.getItem(pos);
				System.out.println(fr.toString());
			}

			pos = cache.findIndex(602);
			System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + cache.getStats());
			if (pos > 0) {
				fr = (FixedRecord) cache.getItem(pos);
				System.out.println(fr.toString());
			}

			pos = cache.findIndex(2);
			System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + cache.getStats());

			// For 10 records these probes are 5, which no record uses, then 10, which one record
			// uses, then 21, which is above the last id of 20.
			pos = cache.findIndex(numRecords / 2);
			System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + cache.getStats());

			pos = cache.findIndex(numRecords);
			System.out.println(StringDecoder.decode("")
					+ pos + StringDecoder.decode("") + cache.getStats());

			pos = cache.findIndex(numRecords * 2 + 1);
			System.out.println(StringDecoder.decode("") + pos + StringDecoder.decode("") + cache.getStats());

			cache.close();
			System.out.println(StringDecoder.decode(""));

		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (Exception ie) {
			ie.printStackTrace();
		}
	}

}
