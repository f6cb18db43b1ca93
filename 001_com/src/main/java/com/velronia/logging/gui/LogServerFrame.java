/*
 * Runs a Swing window that hosts a socket log server and pairs timing records into table rows.
 * startServer is called by the constructor and the start button. It resets the view and launches
 * runServer on its own thread. runServer listens on a port and hands each accepted socket to
 * readEvents on a further thread, which feeds the deserialized log4j events into the local logger
 * repository. On the first start the frame also registers itself with Logger2 as an asynchronous
 * RecordConsumer. accept moves each TimingRecord onto the event dispatch thread, where handleEvent
 * matches records by host address, name and timeout key. stopServer closes the server and client
 * sockets, which ends those loops.
 */
package com.velronia.logging.gui;

import com.velronia.core.log.Logger2;
import com.velronia.core.log.RecordConsumer;
import com.velronia.core.log.TimingRecord;
import unnamed.StringDecoder;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerRepository;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Implements RecordConsumer so Logger2 can push timing records to it, and ListSelectionListener so
 * that selecting a row shows that record's times.
 */
public class LogServerFrame    extends JFrame 
    implements RecordConsumer, ListSelectionListener
{
    
    JPanel contentPane;
    JMenuBar menuBar = new JMenuBar();
    JMenu fileMenu = new JMenu();
    JMenuItem exitMenuItem = new JMenuItem();
    JMenu viewMenu = new JMenu();
    JMenuItem aboutMenuItem = new JMenuItem();
    JToolBar toolBar = new JToolBar();
    JButton exitButton = new JButton();
    ImageIcon exitIcon;
    JButton startButton = new JButton();
    ImageIcon startIcon;
    JButton stopButton = new JButton();
    ImageIcon stopIcon;
    JLabel statusLabel = new JLabel();
    /**
     * startServer replaces this with a new instance on every call; handleEvent and valueChanged
     * always use whichever table is current.
     */
    LogTable logTable;
    BorderLayout outerLayout = new BorderLayout();
    JPanel centerPanel = new JPanel();
    BorderLayout innerLayout = new BorderLayout();
    JPanel settingsPanel = new JPanel();
    JScrollPane logScrollPane = new JScrollPane();
    JLabel portHintLabel = new JLabel();
    /**
     * Its text feeds slowThreshold through applySlowThreshold on each key release.
     */
    JTextField portField = new JTextField();
    JLabel thresholdHintLabel = new JLabel();
    /**
     * Shows errorCount, the number of records still waiting for a matching completion, in bold
     * red.
     */
    JLabel errorCountLabel = new JLabel();
    JPanel statsPanel = new JPanel();
    JLabel connectionsLabel = new JLabel();
    JLabel listeningLabel = new JLabel();
    JLabel portLabel = new JLabel();
    JLabel firstTimeLabel = new JLabel();
    JLabel lastTimeLabel = new JLabel();
    JLabel durationLabel = new JLabel();
    /**
     * Selected by default; while it is selected, handleEvent scrolls each new row into view.
     */
    JCheckBox autoScrollCheck = new JCheckBox();
    JLabel thresholdCaptionLabel = new JLabel();
    JButton clearButton = new JButton();
    ImageIcon clearIcon;
    
    //Construct the frame
    public LogServerFrame() {
        // Without this mask, processWindowEvent would not receive window events, so closing the
        // window would never reach exit.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            layoutComponents();
            // startServer runs only if layout succeeds; an exception from layoutComponents skips
            // it and is only printed.
            startServer();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    private void clearLog()
    {
        // Only the table rows are cleared; entriesByKey and errorCount keep their contents.
        logTable.clearRows();
        logTable.invalidate();
    }
    
    private void createLogTable()
    {
        logTable=new LogTable();
        // Adding the table to the viewport lets it scroll inside the center panel.
        logScrollPane.getViewport().add(logTable, null);
        
        // Listen for a change in selection 
        logTable.getSelectionModel().addListSelectionListener(this);
    }
    
    
    public void showAboutDialog(ActionEvent e) {
        AboutDialog dlg = new AboutDialog(this);
        Dimension dlgSize = dlg.getPreferredSize();
        Dimension frmSize = getSize();
        Point loc = getLocation();
        // Centers the dialog over the frame: for a 400x383 frame at (100,50) and a 200x100 dialog,
        // x = 100+100 = 200 and y = 141+50 = 191, using integer division.
        dlg.setLocation(
            (frmSize.width - dlgSize.width) / 2 + loc.x,
            (frmSize.height - dlgSize.height) / 2 + loc.y);
        // Being modal, show blocks the calling thread until the dialog is closed.
        dlg.setModal(true);
        dlg.pack();
        dlg.show();
    }
    
    
    // Fields for keeping track of the number of clients connected
    private int clientCount        =0;
    /**
     * Guards Logger2.addAsyncAppender so that restarting the server does not register this frame a
     * second time.
     */
    private boolean serverStarted  =false;

    // List of client sockets
    private ArrayList clientSockets=new ArrayList();

    /**
     * runServer creates this on its own thread and stopServer closes it; closing it makes the
     * blocked accept call throw and ends the accept loop.
     */
    private ServerSocket serverSocket;
    /**
     * Three-level index from host address to name to timeout-string key to LogEntry. startServer
     * rebuilds it and only handleEvent reads it.
     */
    private Hashtable entriesByKey;

    // Classes that make up a serialized log4j LoggingEvent
    private static final java.util.List EVENT_CLASSES = Arrays.asList(new String[] {
        "org.apache.log4j.spi.LoggingEvent",
        "org.apache.log4j.spi.LocationInfo",
        "org.apache.log4j.spi.ThrowableInformation",
        "org.apache.log4j.Level",
        "org.apache.log4j.Priority",
        "java.lang.String",
        "java.util.Hashtable",
        "[Ljava.lang.String;"
    });

    /**
     * Reads log4j logging events from a client socket and passes them to the
     * local logger repository, as a log4j SocketNode does.
     */
    private void readEvents(Socket socket) {
        // Events go to loggers of this process's log4j repository, so whatever appenders are
        // configured locally receive them.
        LoggerRepository repository = LogManager.getLoggerRepository();
        ObjectInputStream ois = null;
        try {
            // Overriding resolveClass lets the stream reject any class descriptor not named in
            // EVENT_CLASSES before it is loaded; the InvalidClassException ends this connection's
            // loop.
            ois = new ObjectInputStream(new BufferedInputStream(socket.getInputStream())) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!EVENT_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in log event stream");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Loops until readObject throws. End of stream, a socket closed by stopServer, a
            // rejected class or an object that is not a LoggingEvent all leave through the empty
            // catch.
            while (true) {
                LoggingEvent event = (LoggingEvent) ois.readObject();
                Logger remoteLogger = repository.getLogger(event.getLoggerName());
                // The local logger's effective level acts as a filter: for example, a remote DEBUG
                // event is dropped when the local logger resolves to INFO.
                if (event.getLevel().isGreaterOrEqual(remoteLogger.getEffectiveLevel())) {
                    remoteLogger.callAppenders(event);
                }
            }
        } catch (Exception e) {
        } finally {
            // Closes both the stream and the socket whichever way the loop ended; a failing close
            // is ignored.
            try {
                if (ois != null) {
                    ois.close();
                }
                socket.close();
            } catch (IOException e) {
            }
        }
    }
    private void applySlowThreshold()
    {
        try {
            // The new value applies only to completions that arrive afterwards; rows that are
            // already collapsed stay as they are.
            slowThreshold=Integer.parseInt(portField.getText());
        }
        catch (NumberFormatException nfe) {
            // Empty or non-numeric text such as "12a" prints a message and leaves slowThreshold at
            // its previous value.
            System.out.println(StringDecoder.decode(
                    ""
            ));
        }
        
    }
    
    /**
     * Counts records that arrived without an end time and are still awaiting completion; it
     * changes only on the event dispatch thread, and startServer resets it.
     */
    int errorCount = 0;
    /**
     * Duration limit below which completed rows are collapsed; at 0 nothing collapses, because no
     * duration can be at least 0 and below 0.
     */
    int slowThreshold = 0;
    //Component initialization
    private void layoutComponents() throws Exception    {
        // Icons are loaded as class-path resources relative to this class.
        exitIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(
                ""
        )));
        startIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(
                ""
        )));
        stopIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(
                ""
        )));
        clearIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(
                ""
        )));
        contentPane = (JPanel) this.getContentPane();
        // The outer BorderLayout places the toolbar, the status label and the center panel in the
        // regions named by the constraint strings passed to add below.
        contentPane.setLayout(outerLayout);
                
        this.setSize(new Dimension(400, 383));
        this.setTitle(StringDecoder.decode(
                ""
        ));
        statusLabel.setText(StringDecoder.decode(
                ""
        ));
        fileMenu.setText(StringDecoder.decode(
                ""
        ));
        exitMenuItem.setText(StringDecoder.decode(
                ""
        ));
        exitMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit(e);
            }
        });
        viewMenu.setText(StringDecoder.decode(
                ""
        ));
        aboutMenuItem.setText(StringDecoder.decode(
                ""
        ));
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showAboutDialog(e);
            }
        });
        exitButton.setIcon(exitIcon);
        exitButton.setToolTipText(StringDecoder.decode(
                ""
        ));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exit(e);
            }
        });
        startButton.setIcon(startIcon);
        startButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startServer();
            }
        });
        startButton.setToolTipText(StringDecoder.decode(
                ""
        ));
        stopButton.setIcon(stopIcon);
        stopButton.setPreferredSize(new Dimension(29, 27));
        stopButton.setToolTipText(StringDecoder.decode(
                ""
        ));
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopServer();
            }
        });
        centerPanel.setLayout(innerLayout);
        settingsPanel.setPreferredSize(new Dimension(10, 80));
        // With a null layout, each child of settingsPanel is placed only by its setBounds
        // rectangle, so a component added without bounds would not appear.
        settingsPanel.setLayout(null);
        portHintLabel.setText(StringDecoder.decode(
                ""
        ));
        portHintLabel.setBounds(new Rectangle(9, 6, 187, 15));
        portField.setToolTipText(StringDecoder.decode(
                ""
        ));
        portField.setText("");
        portField.setBounds(new Rectangle(206, 3, 57, 21));
        // Any key release, including arrow keys, reparses the field.
        portField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                applySlowThreshold();
            }
        });
        thresholdHintLabel.setToolTipText(StringDecoder.decode(
                ""
        ));
        thresholdHintLabel.setText(StringDecoder.decode(
                ""
        ));
        thresholdHintLabel.setBounds(new Rectangle(9, 30, 162, 15));
        errorCountLabel.setFont(new java.awt.Font(StringDecoder.decode(
                ""
        ), 1, 11));
        errorCountLabel.setForeground(Color.red);
        errorCountLabel.setToolTipText(StringDecoder.decode(
                ""
        ));
        errorCountLabel.setText("");
        errorCountLabel.setBounds(new Rectangle(206, 30, 58, 15));
        statsPanel.setPreferredSize(new Dimension(10, 100));
        // Also uses absolute placement, like settingsPanel.
        statsPanel.setLayout(null);
        connectionsLabel.setText(StringDecoder.decode(
                ""
        ));
        connectionsLabel.setBounds(new Rectangle(10, 10, 97, 15));
        listeningLabel.setText(StringDecoder.decode(
                ""
        ));
        listeningLabel.setBounds(new Rectangle(10, 33, 97, 15));
        portLabel.setText(StringDecoder.decode(
                ""
        ));
        portLabel.setBounds(new Rectangle(10, 57, 97, 15));
        // valueChanged fills these three labels with the selected record's start time, end time
        // and level.
        firstTimeLabel.setText("");
        firstTimeLabel.setBounds(new Rectangle(151, 10, 197, 15));
        lastTimeLabel.setText("");
        lastTimeLabel.setBounds(new Rectangle(151, 33, 197, 15));
        durationLabel.setText("");
        durationLabel.setBounds(new Rectangle(151, 57, 197, 15));
        autoScrollCheck.setSelected(true);
        autoScrollCheck.setText("");
        autoScrollCheck.setBounds(new Rectangle(203, 50, 83, 20));
        thresholdCaptionLabel.setText(StringDecoder.decode(
                ""
        ));
        thresholdCaptionLabel.setBounds(new Rectangle(9, 53, 183, 15));
        clearButton.setMaximumSize(new Dimension(29, 27));
        clearButton.setMinimumSize(new Dimension(29, 27));
        clearButton.setPreferredSize(new Dimension(29, 27));
        clearButton.setIcon(clearIcon);
        clearButton.setText("");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearLog();
            }
        });
        
        // Add the buttons to the toolbar
        toolBar.add(exitButton);
        
        // The order of these add calls fixes the left-to-right order of the toolbar buttons.
        toolBar.add(startButton);
        toolBar.add(stopButton);
        toolBar.add(clearButton, null);
        fileMenu.add(exitMenuItem);
        viewMenu.add(aboutMenuItem);
        menuBar.add(fileMenu);
        menuBar.add(viewMenu);
        this.setJMenuBar(menuBar);
        contentPane.add(toolBar, StringDecoder.decode(
            ""
        ));
        contentPane.add(statusLabel, StringDecoder.decode(
            ""
        ));
        contentPane.add(centerPanel, StringDecoder.decode(
            ""
        ));
        // The center panel has its own BorderLayout, which divides it among the settings panel,
        // the scrolling log and the stats panel.
        centerPanel.add(settingsPanel, StringDecoder.decode(
                ""
        ));
        centerPanel.add(logScrollPane, StringDecoder.decode(
            ""
        ));
        
        centerPanel.add(statsPanel, StringDecoder.decode(
            ""
        ));
        settingsPanel.add(portHintLabel, null);
        settingsPanel.add(portField, null);
        settingsPanel.add(thresholdHintLabel, null);
        settingsPanel.add(errorCountLabel, null);
        settingsPanel.add(autoScrollCheck, null);
        settingsPanel.add(thresholdCaptionLabel, null);
        statsPanel.add(connectionsLabel, null);
        statsPanel.add(listeningLabel, null);
        statsPanel.add(portLabel, null);
        statsPanel.add(firstTimeLabel, null);
        statsPanel.add(lastTimeLabel, null);
        statsPanel.add(durationLabel, null);
        
        
    }
    //Overridden so we can exit when window is closed
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // super is called first so that normal window handling still runs before the process
        // exits.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            this.exit(null);
        }
    }
    
    //File | Exit action performed
    public void exit(ActionEvent e) {
        // Ends the whole JVM, including the server and reader threads, without closing the sockets
        // first.
        System.exit(0);
    }
    
    private void startServer()
    {
        // Toggling the buttons first keeps start from being pressed again while this server runs.
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
        
        errorCount=0;
        
        // Each start builds a fresh table and index, so rows and pairings from an earlier run are
        // not reused.
        createLogTable();

        entriesByKey=new Hashtable(11);      

        logTable.clearRows();
        
        // Start the accept mode on a different thread
        Runnable r=new Runnable() {
        	public void run()
        	{
        		runServer();
        	}
        };
        // accept blocks, so the listener runs off the event dispatch thread to keep the window
        // responsive.
        Thread t=new Thread(r);
        t.start();
        statusLabel.setText(StringDecoder.decode(
                ""
        ));
    }
    
    private void stopServer()
    {
        try {
            startButton.setEnabled(true);
            stopButton.setEnabled(false);
            // Closing the server socket ends the accept loop
            serverSocket.close();
            // Closing each client socket makes its reader's readObject fail, which ends that
            // thread through the finally block in readEvents.
            for (int i = 0; i < clientSockets.size(); i++) {
                ((Socket) clientSockets.get(i)).close();
            }
        }
        catch (IOException e) {
        }
    }
    
    /**
     * This method waits for the client to connect. Once the client connects, 
     * it reads the connection's log4j events on its own thread.
     *
     */
    private void runServer() {
       
        // The port comes from a system property with a string default; if the result does not
        // parse, for example "75x0", the port falls back to 7500.
        int port = 7500;
        String portString = System.getProperty(StringDecoder.decode(
            ""
        ), 
        StringDecoder.decode(
            ""
            )); 
        try {
            port = Integer.parseInt(portString);
        } catch (NumberFormatException npe) {
            port = 7500;
        }

        Logger2.log(20000, this, StringDecoder.decode(
            ""
        )+port);

        if (!serverStarted) {
           // stopServer does not unregister this frame, so Logger2 keeps delivering records to
           // accept after the server stops.
           Logger2.addAsyncAppender(this);
           serverStarted=true;
        }

        try {
        	
            // If the port is already in use, binding throws an IOException; the outer catch
            // swallows it and the thread ends.
            serverSocket = new ServerSocket(port);
			
            while(true) {

/* 
 * The accept() method waits for a client to connect, then create a client socket,  
 * start a node thread, go back and wait for another client connect. 
 */                
            	final Socket clientSocket = serverSocket.accept();
            	// The socket is kept so that stopServer can close it; clientCount is only ever
            	// incremented.
            	clientSockets.add(clientSocket);
                clientCount++;
           
                // Each connection gets its own reader thread, so an idle or slow client does not
                // hold up accepting others.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        readEvents(clientSocket);
                    }
                });
                t.start();
                Logger2.log(20000, this, StringDecoder.decode(
                        ""
                )+clientCount);
            } 
          } 
          catch (IOException e) {
          }
    }
    
    public String formatTime(long t)
    {
    	try {
    		// Creates a new DateFormat on each call in the default locale, short date with long
    		// time, so no formatter is shared between callers.
    		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date(t));
    	}
    	catch(Exception ex)
    	{
	   		ex.printStackTrace();
	   		return "";
    	}
    }
    
    
    /**
     * Changes in the selection
      */ 
    @Override
    public void valueChanged(javax.swing.event.ListSelectionEvent e)
    {
        // get details from the selected entry
        TimingRecord ted=(TimingRecord)logTable.getValueAt(logTable.getSelectedRow(), 5);        
        // Column 5 of the selected row holds the TimingRecord itself; its start and end times are
        // formatted here, and its level goes into the third label.
        firstTimeLabel.setText(formatTime(ted.getStartTime()));
        lastTimeLabel.setText(formatTime(ted.getEndTime()));
        durationLabel.setText(""+ted.getLevel());
    }
        
    /* (non-Javadoc)
     * @see com.velronia.core.log.RecordConsumer#accept(com.velronia.core.log.TimingRecord)
     */
    @Override
    public void accept(final TimingRecord ted) {
        // Queues the work onto the event dispatch thread, because handleEvent touches Swing
        // components and the shared index and refuses to run anywhere else.
        Runnable postEvent=new Runnable() {
            public void run() {
                handleEvent(ted);
            }
        };
        SwingUtilities.invokeLater(postEvent);
    }
    
    
    /**
     * This method updates the entry into the data structure
     * 
     * Data structure
     * 
     * Host
     *  - name
     *      -- LogEntry
     */
    private void handleEvent(final TimingRecord ted) {
        // Enforces the threading rule that accept sets up: a call from any other thread is logged
        // and aborted with a RuntimeException.
        if (!SwingUtilities.isEventDispatchThread()) {
            Logger2.log(40000, this, StringDecoder.decode(
                  ""
            ));
            throw new RuntimeException(StringDecoder.decode(
                    ""
            ));
        }
        
        // Find the entry by host        
        Hashtable requestersByURL=(Hashtable)entriesByKey.get(ted.getHostAddress2());
        // Missing levels are created on demand, so the first record for a host and name builds
        // both nested maps.
        if (requestersByURL==null) {
            requestersByURL=new Hashtable(11);
            entriesByKey.put(ted.getHostAddress2(), requestersByURL);
        }

        // Find the entries by name        
        HashMap entriesByRequester= (HashMap)requestersByURL.get(ted.getName());
        if (entriesByRequester==null) {
            entriesByRequester=new HashMap(5000);
            requestersByURL.put(ted.getName(), entriesByRequester);
        }
        
        // Find the entry by its key
        LogEntry entry=(LogEntry)entriesByRequester.get(ted.getTimeout()+"");
        // The key is the timeout value as a string, so 1234 becomes "1234". A record whose key is
        // absent opens a new entry, and the next record with the same host, name and key completes
        // it.
        if (entry==null) {
            entry=new LogEntry(ted);

            // The entry's own timeout forms the stored key, so it must match the key used in the
            // lookup above for the completion to find this entry.
            entriesByRequester.put(entry.getTimeout()+"", entry);
            // Entries without an end time stay counted until their completion arrives
            if (entry.getEndTime()==-1) {
                // Only entries that start without an end time, marked -1, are counted as
                // outstanding.
                errorCount++;
                errorCountLabel.setText(errorCount+"");
            }

            // addEntry returns the new row index, which is stored on the entry so the completion
            // can update that same row later.
            int row=logTable.addEntry(entry);
            entry.setSequenceIndex(row);
            if (autoScrollCheck.isSelected()) {
                logTable.scrollRectToVisible(logTable.getCellRect(row, -1, true));
            }
        } else {
            // Copies the later record's end time into the stored entry and writes the resulting
            // duration into column 1 of that entry's row.
            entry.setEndTime(ted.getEndTime());
            logTable.setValueAt(entry.getDuration()+"", entry.getSequenceIndex(), 1);
            
            // Collapse the rows that completed faster than the threshold
            if (entry.getDuration()<slowThreshold && entry.getDuration()>=0) {
                // A height of 1 pixel keeps the row in the model but makes it nearly invisible.
                // With a threshold of 100, a duration of 40 collapses the row, while 150 or a
                // negative duration leaves it at full height.
                logTable.setRowHeight(entry.getSequenceIndex(), 1);
            }
            // Each completion lowers the outstanding count and refreshes its label.
            errorCount--;
            errorCountLabel.setText(errorCount+"");
        }

    
    }
 
}
