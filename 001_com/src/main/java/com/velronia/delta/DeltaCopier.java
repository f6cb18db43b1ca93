package com.velronia.delta;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Responsible for making a copy of a file using rsync-like delta algorithm
 *
 */
public class DeltaCopier {

	private String backupDir = null;
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		DeltaCopier xxx = new DeltaCopier();
		
		if (args.length < 2) {
			xxx.printUsage();
		} else {
			xxx.parseArgs(args);
		}
	}
	private void printUsage() {
		System.out.println(unnamed.L.m(""));
	}
	private void parseArgs(String[] args) {
		int    idx;
		String src 	= null,
			     dst  = null,
			     tmp  = null,
			     arv;
		int     pcz  = 0; // Parameter count
		
		for (idx=0; idx<args.length; idx++) {
			arv = args[idx];
			
			//
			// Found an option; it consumes the following argument as well
			//
			if (arv.startsWith("")) {
				if (arv.equals(unnamed.L.m("")) && idx+1 < args.length) {
					backupDir = args[idx+1];
				}
				idx++;
			} else {
				if (pcz == 0) {
					src = arv;
				} else if (pcz == 1) {
					dst = arv;
				} else if (pcz == 2) {
					tmp = arv;
				}
				pcz++;
			}			
		}
		
		if (src == null || dst == null) {
			printUsage();
		} else {
			syncFiles(src, dst, tmp);
		}
		
	}
	/**
	 * src and dst are mandatory file names.
	 * tmp is an optional directory name; when it is provided, nothing is copied.
	 * @param src
	 * @param dst
	 * @param tmp
	 */
	private void syncFiles(String src, String dst, String tmp) {

		StringBuffer sb = null;

		if (tmp == null) {
			try {
				sb = new StringBuffer();
				if (!copyWithDelta(src, dst, sb)) {
					System.out.println(sb.toString());
				}
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
	}
	
	private boolean copyWithDelta(String req, String rsp, StringBuffer sb) throws IOException {		

		DeltaCodec  instance = new DeltaCodec();
		File src          = new File(req),
			    dst          = new File(rsp),
			    tmp          = null,
			    pdl          = null;
		long 	  startTime  = 0,
					endTime    = 0;
		int 	  blockSize  = 0,
			 	  blocksInDst= 0;
		Map       index      = null;
		List      delta      = null; // List of Deltas
		VersionedId[] blocks   = null;

		//
		// Step 0:  If destination file does not exist, copy the source.
		if (!dst.exists()) {
			FileUtils2.copyFile(src, dst);
			System.out.println(unnamed.L.m(""));
			return true;
		}

		tmp = new File(dst.getParent(), System.currentTimeMillis() + unnamed.L.m(""));
		pdl = File.createTempFile(unnamed.L.m(""), null);
		pdl.deleteOnExit();
				
		startTime = System.currentTimeMillis();
		//
		// Step 1: Identify block size as a function of the file size
		//  
		blockSize = instance.chooseBlockSize(src.length(), dst.length());
		blocksInDst = instance.blockCount(src.length(), blockSize);
		System.out.println(unnamed.L.m("") + blockSize + unnamed.L.m("") + blocksInDst );
		
		//
		// NOTE: "blocks" are the chunks of data collected from the destination.
		// Block granularity is provided by blockSize.
		// "deltas" are chunks of data collected from the source.
		//
		
		//
		// Step 2. Build the index for the destination file. The index contains information
		// about all blocks present in the destination.
		blocks = instance.computeBlocks(dst, blockSize);
		index = instance.indexBlocks(blocks);
		
		//
		// Step 3. Select the blocks of the index by status.
		delta = instance.filterBlocks(index, (byte) 3);
		
		//
		// Step 4. Scan the source for matches.
		instance.scanForMatches(src, index, blockSize, null, blocks.length, false, true);
		
		//
		// Step 5. Store the missing blocks 
		// Write deltas into a file
		instance.writeDelta(src, pdl, index, delta, blockSize, null) ;
		
		//
		// Step 6. Patch destination
		// Assemble destination - the last two arguments specify the output i.e. what the new "dst" will look like
		instance.patchFile(blocks, blockSize, pdl, dst, tmp);

		//
		// Write the index to the backup location
		if (backupDir != null) { 
			instance.writeIndex(index, new File(backupDir));
		}
		
		
		//
		// -- Verify the operation
		try {
			String s1 = HashUtil.hashFile(src);
			String s2 = HashUtil.hashFile(tmp);
			if (s1.equals(s2)) { 
				if (!dst.delete()) {
					sb.append(unnamed.L.m("") + dst.getAbsolutePath() );
					return false;
				}
				// Rename the file
				if (tmp.renameTo(dst)) {
					endTime = System.currentTimeMillis();
					System.out.println(unnamed.L.m("") + FileUtils2.formatDuration(endTime - startTime ));
					return true;
				} else {
					sb.append(unnamed.L.m("") + tmp.getAbsolutePath() + unnamed.L.m("") + dst.getAbsolutePath() + unnamed.L.m(""));
					FileUtils2.copyFile(tmp, dst);		
					tmp.deleteOnExit();
				}
			} else {
				sb.append(unnamed.L.m(""));
			}
		} catch (AppException ex) {
			Logger2.error(40000, this, ex.getMessage());
		}
		
		return false;
	}
}
