package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

/**
 *  The class implements a very simple disk benchmarking routine. It does not map
 *  or construct any data. It simply creates files of random lengths and writes 
 *  to them unrelated bytes from a buffer. When done, it reads the generated file
 *  and measures time taken.
 *
 */
public class DiskBenchmark {

    /** The maximum file size (in MB). Default is 8MB */
    public int fileSizeMb = 8;

    /** Empty string constant */
    private final static String EMPTY = "";

    /** List of pass results */
    private List<PassResult> entries;

    /** Number of passes per thread */
    public int passes = 5;

    /** Line separator */
    private String lineSeparator;

    /** Buffer of data to write to files */
    private byte[] buffer;

    /** Log buffer */
    private StringBuffer log;

    /** Array holding list of spawned threads */
    private List<Thread> threads;

    /** Main method */
    public static void main(String[] args) {
        int threads = 4;
        DiskBenchmark benchmark = new DiskBenchmark(25, 5);

        File launchFolder = new File(StringDecoder.decode(""));
        launchFolder.mkdirs();   // create if needed

        long start = System.currentTimeMillis();
        System.out.println(StringDecoder.decode("") + FileUtils2.timestamp());
        BenchmarkSummary results = benchmark.runBenchmark(launchFolder, threads, null);
        System.out.println(StringDecoder.decode("") + FileUtils2.formatDuration(System.currentTimeMillis() - start));
        System.out.println( results.toString() );
    }

    // ================================================================================

    /**
     *  Returns if all threads have terminated or not
     *
     * @return True is all threads are done; False, otherwise
     */
    private boolean allThreadsAreDone() {
        int count = 0;
        for (int i = 0; i < threads.size(); i++) {
            if (threads.get(i).isAlive()) {
                count++;
            }
        }
        return count == 0;
    }

    /** Fills an array with random bytes. This data is written to files on disk */
    private void fillBuffer() {
        // fill array with random bytes
        buffer = new byte[1024 * 1024];
        for (int i = 0; i < buffer.length;) {
            buffer[i++] = (byte )FileUtils2.randomInt(1, 254);
        }
    }

    private void awaitThreads() {
        // Wait until all threads are done
        boolean allThreadsAreDone = false;
        while (!allThreadsAreDone) {
            allThreadsAreDone = allThreadsAreDone();
            if (allThreadsAreDone) return;
            try {
                Thread.sleep(1000); 
            } catch (InterruptedException e) {
            }
        }
    }


    // ================================================================================

    /**
     *  Constructor.
     *
     * @param fileSizeMb Maximum file size in MB
     * @param passes Number of times to run the test per thread
     */
    public DiskBenchmark(int fileSizeMb, int passes) {
        this.entries = new Vector<PassResult>();
        this.threads = new Vector<Thread>();
        this.lineSeparator = "\r\n";
        this.fileSizeMb = fileSizeMb;
        this.passes = passes;
    }

    /**
     *  Runs the benchmark test.
     *
     * @param launchFolder Folder where temporary files should be written
     * @param threadCount Number of threads to start
     * @param sbLog if specified the results are appended to this log buffer. Can be null
     *
     * @return returns the summary of the results.
     */
    public BenchmarkSummary runBenchmark(final File launchFolder, int threadCount, StringBuffer sbLog) {
        this.log = sbLog;

        // fill byte array in memory with random bytes
        fillBuffer();

        // start the threads
        int passId = 0;
        for (int i = 0; i < threadCount; i++) {
            final int passId2 = ++passId;
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    for (int pass = 1; pass <= passes; pass++) {
                        entries.add(runPass(launchFolder, passId2, pass));
                    }
                }
            });
            threads.add(thread);
            thread.start();
        }

        // Wait until all threads are done
        awaitThreads();

        return buildSummary(threadCount);
    }


    /**
     *  Runs the I/O test for a given pass. It measures the time a number of bytes are written to disk
     *  and then read back into memory.
     *
     * @param launchFolder Folder where temporary files are to be written
     * @param threadId Id of the thread performing the test
     * @param passId Pass ID
     *
     * @return returns the results as a PassResult object
     */
    private PassResult runPass(File launchFolder, int threadId, int passId) {
        long fileSize = (1024L * 1024) * FileUtils2.randomInt(1, fileSizeMb);
        long startTime = System.currentTimeMillis();
        long written = writeReadFile(launchFolder, fileSize, threadId);     
        PassResult report = new PassResult();
        report.elapsedTime = System.currentTimeMillis() - startTime;
        report.fileSize = fileSize;
        report.complete = fileSize == written;
        report.bytesWritten = written;
        return report;
    }

    /**
     *  Writes and reads a temporary file from disk.
     *
     * @param launchFolder Folder where temporary file is to be written to
     * @param fileSize Size (in bytes)
     * @param threadId ID of the thread that is performing the operation
     * @return the number of bytes read back, or a negative value if writing or reading failed
     */
    private long writeReadFile(File launchFolder, long fileSize, int threadId) {
        long bytesRead  = 0;
        long written    = 0;
        String fileName = FileUtils2.randomString(20) + "" + threadId + StringDecoder.decode("");
        int arrIndex    = FileUtils2.randomInt(0, buffer.length-1);

        // write file
        OutputStream bos = null;
        launchFolder = new File(launchFolder, fileName);
        try {                
            bos = new BufferedOutputStream(new FileOutputStream(launchFolder));            
            for (int i = 0; i < fileSize;) {               
                if (arrIndex >= buffer.length) arrIndex = 0;                    
                bos.write( buffer[arrIndex++]);
                ++written;
                i++;
            }

        } catch (FileNotFoundException e) {
            logMessage( e.getMessage() );
            return -1;

        } catch (IOException e) {
            logMessage( StringDecoder.decode("") + fileName + StringDecoder.decode("") + written + StringDecoder.decode("") + e.getMessage());
            return -1;

        } finally {                
            if (bos != null) {                    
                try {
                    bos.close();
                } catch (IOException io) {
                    logMessage( StringDecoder.decode("") + fileName + StringDecoder.decode("") + io.getMessage());
                }
            }
        }

        // read back all bytes
        InputStream bos2 = null;
        try {                
            bos2 = new BufferedInputStream( new FileInputStream( launchFolder ) );           
            while (true) {
                int result = bos2.read();                
                if (result == -1) break;
                bytesRead++;
            }                

        } catch (FileNotFoundException e) {
            logMessage( StringDecoder.decode("") + e.getMessage());
            return -2;

        } catch (IOException e) {
            logMessage( StringDecoder.decode("") + e.getMessage());
            return -3;

        } finally {
            if (bos2 != null) {                    
                try {
                    bos2.close();
                } catch (IOException io) {
                    logMessage( StringDecoder.decode("") + fileName + StringDecoder.decode("") + io.getMessage());
                }
            }
        }

        // delete file
        if (!launchFolder.delete()) {
            logMessage( StringDecoder.decode("") + launchFolder.getAbsolutePath());
        }
        return bytesRead;
    }

    /**
     *  Builds the summary of the test. It gets called when the test completes
     *
     * @param threadCount Number of threads that were launched
     *
     * @return the object holding stats
     */
    private BenchmarkSummary buildSummary(int threadCount) {

        BenchmarkSummary summary = new BenchmarkSummary() {
            public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append( StringDecoder.decode("") ).append(threadCount);
                sb.append( StringDecoder.decode("") ).append(passCount);
                sb.append( StringDecoder.decode("") ).append(failures);
                sb.append( StringDecoder.decode("") ).append(avgTime);
                sb.append( StringDecoder.decode("") ).append(maxTime);
                sb.append( StringDecoder.decode("") ).append(minTime);
                sb.append( StringDecoder.decode("") ).append(FileUtils2.formatSize(totalBytes));
                return sb.toString();
            }
        };

        summary.threadCount = threadCount;
        summary.passCount   = entries.size();
        summary.failures    = 0;

        long sumTime = 0;
        long maxTime = 0;
        long minTime = Long.MAX_VALUE;
        long throughput;

        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).complete ){
                summary.failures++;
            }

            throughput = entries.get(i).getThroughput();

            sumTime = sumTime + throughput;                 // for average
            if (maxTime < throughput) maxTime = throughput; // new max
            if (minTime > throughput) minTime = throughput; // new min

            summary.totalBytes += entries.get(i).fileSize;                
        }

        summary.maxTime = maxTime;
        summary.minTime = minTime;
        if (entries.size() > 0) summary.avgTime = sumTime / entries.size();

        return summary;
    }

    /**
     *  Adds the specified message to the log
     *
     * @param message Message to append to the log
     */
    private synchronized void logMessage(String message) {
        if (log != null) {
            log.append(message).append(lineSeparator);
        }
        PerfLog.logAt(10000, EMPTY, message);
    }

    /**
     *  Sets the line separator to use within the log
     *
     * @param separator Line separator to use
     */
    public void setLineSeparator(String separator) {
        this.lineSeparator = separator;
    }


    /** Information holder */
    private class PassResult {
        long fileSize;
        long bytesWritten;
        long elapsedTime;
        boolean complete;

        public PassResult() {}

        public long getThroughput() {
            if (elapsedTime == 0) return fileSize; // guard against div by 0
            return (fileSize / (elapsedTime)); // bytes per millisecond
        }
    }

    /** Information holder */
    public class BenchmarkSummary {
        public int threadCount;
        public int passCount;
        public long totalBytes;
        public long avgTime;
        public long maxTime;
        public long minTime;
        public int failures;                        
    }
}
