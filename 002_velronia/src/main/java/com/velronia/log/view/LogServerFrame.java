/*
 * A Swing window that runs a TCP listener on a background thread and passes each accepted socket
 * to a SocketEventReader, which works against the log4j logger repository. The frame registers
 * itself as an EventSink through PerfLog.attachAsyncAppender. Records it receives in accept are
 * moved onto the event dispatch thread and merged in addEvent. A record with a new host, thread
 * and sequence becomes a table row, and a later record with the same key closes that row with its
 * end time and duration. A pending counter tracks rows still open, a threshold field collapses
 * short finished rows, and selecting a row fills the detail labels.
 */
package com.velronia.log.view;

import com.velronia.logging.gui.LogTable;
import com.velronia.perflog.EventSink;
import com.velronia.perflog.PerfLog;
import com.velronia.perflog.PerfRecord;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.util.ArrayList;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.LogManager;
import com.velronia.perflog.SocketEventReader;

import unnamed.StringDecoder;

/**
 * Main window of the log server. Accepts log4j socket connections and shows
 * the received events in a table.
 */
public class LogServerFrame extends JFrame
	implements EventSink, ListSelectionListener {

	/**
	 * Three-level lookup from host address to thread to sequence string to EventRow. It is rebuilt
	 * by every startServer, so matching after a restart begins empty.
	 */
	private Hashtable cacheByKey;
	/**
	 * Makes sure the frame is attached as an appender sink only once, even when runServer runs
	 * again after a stop and start.
	 */
	private boolean registered = false;
	/**
	 * Counts every connection accepted over the frame's life. startServer does not reset it, and
	 * closing a socket does not lower it.
	 */
	private int connectionCount = 0;
	/**
	 * Each accepted socket is appended here so that stopServer can close it together with the
	 * listener.
	 */
	private ArrayList sockets = new ArrayList();
	/**
	 * threshold is the duration below which a finished row is shrunk to one pixel high.
	 * pendingCount is the number of rows opened without an end time and not yet matched. With the
	 * starting threshold of 0, no row is ever shrunk.
	 */
	int threshold = 0, pendingCount = 0;
	JPanel contentPane;
	JMenuBar menuBar = new JMenuBar();
	JMenu fileMenu = new JMenu();
	JMenuItem exitItem = new JMenuItem();
	JMenu helpMenu = new JMenu();
	JMenuItem aboutItem = new JMenuItem();
	JToolBar toolBar = new JToolBar();
	JButton exitButton = new JButton();
	JButton startButton = new JButton();
	JButton stopButton = new JButton();
	JLabel statusLabel = new JLabel();
	BorderLayout mainLayout = new BorderLayout();
	JPanel centerPanel = new JPanel();
	BorderLayout centerLayout = new BorderLayout();
	JPanel filterPanel = new JPanel();
	JScrollPane eventScrollPane = new JScrollPane();
	LogTable eventTable;
	JLabel filterHintLabel = new JLabel();
	JTextField thresholdField = new JTextField();
	JLabel thresholdLabel = new JLabel();
	JLabel countLabel = new JLabel();
	JPanel infoPanel = new JPanel();
	JLabel nameLabel = new JLabel();
	JLabel addressLabel = new JLabel();
	JLabel clientLabel = new JLabel();
	JLabel startTimeLabel = new JLabel();
	JLabel endTimeLabel = new JLabel();
	JLabel sizeLabel = new JLabel();
	JCheckBox autoScrollBox = new JCheckBox();
	JLabel filterLabel = new JLabel();
	JButton clearButton = new JButton();

	ImageIcon exitIcon;
	ImageIcon startIcon;
	ImageIcon stopIcon;
	ImageIcon clearIcon;

	/**Construct the frame*/
	public LogServerFrame() {
		// Window events must be enabled for processWindowEvent to see WINDOW_CLOSING.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// Components must exist before startServer, because it sets button states and places
			// the table in eventScrollPane. Any exception is only printed, and the frame is left
			// in whatever state it had reached.
			initComponents();
			startServer ();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**Component initialization*/
	private void initComponents() throws Exception {
		// The icons are loaded as classpath resources relative to this class.
		exitIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(""))); //$NON-NLS-1$
		startIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(""))); //$NON-NLS-1$
		stopIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(""))); //$NON-NLS-1$
		clearIcon = new ImageIcon(LogServerFrame.class.getResource(StringDecoder.decode(""))); //$NON-NLS-1$
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(mainLayout);
		this.setSize(new Dimension(400, 383));
		this.setTitle(StringDecoder.decode("")); //$NON-NLS-1$
		statusLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		fileMenu.setText(StringDecoder.decode("")); //$NON-NLS-1$
		exitItem.setText(StringDecoder.decode("")); //$NON-NLS-1$
		exitItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit(e);
			}
		});
		helpMenu.setText(StringDecoder.decode("")); //$NON-NLS-1$
		aboutItem.setText(StringDecoder.decode("")); //$NON-NLS-1$
		aboutItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showAbout(e);
			}
		});
		exitButton.setIcon(exitIcon);
		exitButton.setToolTipText(StringDecoder.decode("")); //$NON-NLS-1$
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit(e);
			}
		});
		startButton.setIcon(startIcon);
		startButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				startServer ();
			}
		});
		startButton.setToolTipText(StringDecoder.decode("")); //$NON-NLS-1$
		stopButton.setIcon(stopIcon);
		stopButton.setPreferredSize(new Dimension(29, 27));
		stopButton.setToolTipText(StringDecoder.decode("")); //$NON-NLS-1$
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopServer ();
			}
		});
		centerPanel.setLayout(centerLayout);
		filterPanel.setPreferredSize(new Dimension(10, 80));
		// With a null layout, each child is placed only by its setBounds rectangle, so the
		// children must fit the preferred height of 80.
		filterPanel.setLayout(null);
		filterHintLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		filterHintLabel.setBounds(new Rectangle(9, 6, 187, 15));
		thresholdField.setToolTipText(StringDecoder.decode("")); //$NON-NLS-1$
		thresholdField.setText(""); //$NON-NLS-1$
		thresholdField.setBounds(new Rectangle(206, 3, 57, 21));
		// The threshold is re-read on every key release. Only rows that finish after the change
		// are affected, because existing rows keep their height.
		thresholdField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent aEvent) {
				parseThreshold ();
			}
		});
		thresholdLabel.setToolTipText(StringDecoder.decode("")); //$NON-NLS-1$
		thresholdLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		thresholdLabel.setBounds(new Rectangle(9, 30, 162, 15));
		countLabel.setFont(new Font(StringDecoder.decode(""), 1, 11)); //$NON-NLS-1$
		countLabel.setForeground(Color.red);
		countLabel.setToolTipText(StringDecoder.decode("")); //$NON-NLS-1$
		countLabel.setText(""); //$NON-NLS-1$
		countLabel.setBounds(new Rectangle(206, 30, 58, 15));
		infoPanel.setPreferredSize(new Dimension(10, 100));
		// As with filterPanel, the detail labels are placed only by their bounds. Left-column
		// labels hold captions, and the right column is filled by valueChanged.
		infoPanel.setLayout(null);
		nameLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		nameLabel.setBounds(new Rectangle(10, 10, 97, 15));
		addressLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		addressLabel.setBounds(new Rectangle(10, 33, 97, 15));
		clientLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		clientLabel.setBounds(new Rectangle(10, 57, 97, 15));
		startTimeLabel.setText(""); //$NON-NLS-1$
		startTimeLabel.setBounds(new Rectangle(151, 10, 197, 15));
		endTimeLabel.setText(""); //$NON-NLS-1$
		endTimeLabel.setBounds(new Rectangle(151, 33, 197, 15));
		sizeLabel.setText(""); //$NON-NLS-1$
		sizeLabel.setBounds(new Rectangle(151, 57, 197, 15));
		autoScrollBox.setSelected(true);
		autoScrollBox.setText(""); //$NON-NLS-1$
		autoScrollBox.setBounds(new Rectangle(203, 50, 83, 20));
		filterLabel.setText(StringDecoder.decode("")); //$NON-NLS-1$
		filterLabel.setBounds(new Rectangle(9, 53, 183, 15));
		clearButton.setMaximumSize(new Dimension(29, 27));
		clearButton.setMinimumSize(new Dimension(29, 27));
		clearButton.setPreferredSize(new Dimension(29, 27));
		clearButton.setIcon(clearIcon);
		clearButton.setText(""); //$NON-NLS-1$
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearEvents ();
			}
		});
		toolBar.add(exitButton);
		toolBar.add(startButton);
		toolBar.add(stopButton);
		toolBar.add(clearButton, null);
		fileMenu.add(exitItem);
		helpMenu.add(aboutItem);
		menuBar.add(fileMenu);
		menuBar.add(helpMenu);
		this.setJMenuBar(menuBar);
		// The decoded strings are BorderLayout constraints that choose the region for each child.
		contentPane.add(toolBar, StringDecoder.decode("")); //$NON-NLS-1$
		contentPane.add(statusLabel, StringDecoder.decode("")); //$NON-NLS-1$
		contentPane.add(centerPanel, StringDecoder.decode("")); //$NON-NLS-1$
		centerPanel.add(filterPanel, StringDecoder.decode("")); //$NON-NLS-1$
		centerPanel.add(eventScrollPane, StringDecoder.decode("")); //$NON-NLS-1$
		centerPanel.add(infoPanel, StringDecoder.decode("")); //$NON-NLS-1$
		filterPanel.add(filterHintLabel, null);
		filterPanel.add(thresholdField, null);
		filterPanel.add(thresholdLabel, null);
		filterPanel.add(countLabel, null);
		filterPanel.add(autoScrollBox, null);
		filterPanel.add(filterLabel, null);
		infoPanel.add(nameLabel, null);
		infoPanel.add(addressLabel, null);
		infoPanel.add(clientLabel, null);
		infoPanel.add(startTimeLabel, null);
		infoPanel.add(endTimeLabel, null);
		infoPanel.add(sizeLabel, null);
	}

	/**
	 * Listens on the configured port and starts a SocketEventReader for every
	 * accepted connection. Returns when the server socket is closed.
	 */
	private void runServer() {
		int port;
		try {
			// The port is read from a system property that has a decoded default. If the resulting
			// text is not an integer, the port falls back to 7500.
			port = Integer.parseInt(System.getProperty(StringDecoder.decode(""),
						   StringDecoder.decode("")));						 //$NON-NLS-1$
		}
		catch (NumberFormatException aEx) {
			port = 7500;
		}
		PerfLog.logAt(20000, this, StringDecoder.decode("") + port);							 //$NON-NLS-1$

		if (!registered) {
			// The frame is passed to PerfLog as its EventSink. The flag keeps a second run from
			// attaching it again.
			PerfLog.attachAsyncAppender(this);
			registered = true;
		}
		try {
			// The listener is kept in a field so that stopServer, on the Swing thread, can close
			// it. Closing it makes the blocked accept throw, which ends the loop through the catch
			// below.
			serverSocket = new ServerSocket(port);
			while (true) {
				Socket socket = serverSocket.accept();
				sockets.add(socket);
				connectionCount++;
				// Each connection gets its own reader thread, so a slow client does not hold up
				// accept.
				new Thread(new SocketEventReader(socket, LogManager.getLoggerRepository())).start();
				PerfLog.logAt(20000, this, StringDecoder.decode("") + connectionCount) ; //$NON-NLS-1$
			}
		} catch (IOException ex) {
			// the server socket was closed
		}
	} // runServer ()

	/**Exits the application*/
	public void exit(ActionEvent e) {
		// Ends the whole JVM, including the listener and reader threads, so no further cleanup
		// runs.
		System.exit(0);
	}

	private void parseThreshold () {
		try {
			// Text that does not parse keeps the previous threshold and prints a message; this
			// includes a cleared field, since parsing an empty string throws. Typing "1" and then
			// "15" sets 1 and then 15, and "15x" keeps 15.
			threshold = Integer.parseInt(thresholdField.getText());
		}
		catch (NumberFormatException aEx) {
			System.out.println (StringDecoder.decode(""));	 //$NON-NLS-1$
		}
	} // parseThreshold ()

	/**Overridden so we can exit when window is closed*/
   protected void processWindowEvent(WindowEvent e) {
      super.processWindowEvent(e);
      if (e.getID() == WindowEvent.WINDOW_CLOSING) {
          // Closing the window exits the process the same way as the menu item and the toolbar
          // button.
          exit(null);
      }
    }

	private void startServer () {
		startButton.setEnabled(false);
		stopButton.setEnabled(true);
		pendingCount = 0;
		// A fresh LogTable and a fresh cache are created, and pendingCount is zeroed, so nothing
		// from an earlier run can match new records.
		initTable();
		cacheByKey = new Hashtable(11);
		eventTable.clearRows();

		Runnable aRunnable = new Runnable() {
				public void run() {
					runServer();
				}
			};
		// runServer blocks in accept, so it must not run on the Swing thread that called this
		// method.
		new Thread (aRunnable).start();
		// The status is set as soon as the thread starts, which may be before the port is actually
		// open.
		statusLabel.setText (StringDecoder.decode(""));		 //$NON-NLS-1$
	} // startServer ()

	private void addEvent (final PerfRecord aEvent) {

		// The table, the cache and the counters are touched only on the event dispatch thread.
		// accept ensures this through invokeLater, and a direct call from any other thread is
		// logged and rejected.
		if (!SwingUtilities.isEventDispatchThread()) {
			PerfLog.logAt(40000, this, StringDecoder.decode("")); //$NON-NLS-1$
			throw new RuntimeException (StringDecoder.decode("")); //$NON-NLS-1$
		}
		Hashtable eventsByHost;
		// Missing levels are created on first use: a host map with capacity 11, then a per-thread
		// map with capacity 5000.
		if ((eventsByHost = (Hashtable)cacheByKey.get(aEvent.getHostAddress2())) == null) {
			eventsByHost = new Hashtable(11);
			cacheByKey.put(aEvent.getHostAddress2(), eventsByHost);
		}

		HashMap eventsByThread;
		if ((eventsByThread = (HashMap)eventsByHost.get(aEvent.getThread())) == null) {
			eventsByThread = new HashMap(5000);
			eventsByHost.put(aEvent.getThread(), eventsByThread);
		}

		// A record finds its row only when host, thread and sequence all agree. For example, host
		// A, thread T, sequence 7 opens a row, and the next A/T/7 record closes it.
		EventRow theEventRow = (EventRow)eventsByThread.get(aEvent.getSequence() + "");	//$NON-NLS-1$
		if (theEventRow == null) {
			// Create a new row
			theEventRow = new EventRow (aEvent);
			eventsByThread.put (theEventRow.getSequence() + "", theEventRow);		//$NON-NLS-1$
			// An end time of -1 marks an opening record, and only such records raise pendingCount.
			// A record that arrives already finished still gets a row.
			if (theEventRow.getEndTime() == -1L) {
				pendingCount++;
				countLabel.setText(pendingCount + "");		//$NON-NLS-1$
			}
			int theRow;
			// addRow returns the row index. It is stored in the EventRow so that a matching record
			// can later update column 1 and the row height.
			theEventRow.setSequenceNumber (theRow = eventTable.addRow(theEventRow));
			if (autoScrollBox.isSelected ()) {
				// The new row is scrolled into view only while the auto-scroll box, selected by
				// default, stays checked.
				eventTable.scrollRectToVisible(eventTable.getCellRect (theRow, -1, true));
			}
		}
		else {
			// The duration is read after the end time is set. With threshold 50, a duration of 12
			// shrinks the row to one pixel, 80 leaves it as it is, and a negative duration is
			// never shrunk.
			theEventRow.setEndTime (aEvent.getEndTime());
			eventTable.setValueAt (theEventRow.getDuration() + "", theEventRow.getSequenceNumber(), 1);		//$NON-NLS-1$
			if (theEventRow.getDuration() < threshold && theEventRow.getDuration() >= 0) {
				eventTable.setRowHeight (theEventRow.getSequenceNumber(), 1);
			}
			// Every record that matches an existing row lowers the counter by one.
			pendingCount--;
			countLabel.setText(pendingCount+"");		//$NON-NLS-1$
		}
	} // addEvent ()

	/**About dialog box*/
	public void showAbout(ActionEvent e) {
		AboutDialog dlg = new AboutDialog(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = this.getSize();
		Point loc = this.getLocation();
		// Centers the dialog over the frame. For a 400x383 frame at (100,100) and a 200x150
		// dialog: x = 200/2 + 100 = 200, and y = 233/2 + 100 = 216 by integer division.
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.pack();
		// The dialog is modal, so this call blocks until it is closed.
		dlg.show();
	}

	public String formatTime (long aTime)
	{
		try {
			// Formats a short date and a long time in the default locale. On any exception the
			// trace is printed and an empty string is returned.
			return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG).format(new Date (aTime));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	} // formatTime ()

	/**
	 * Assigned by runServer on the listener thread and closed by stopServer from the Swing thread.
	 */
	private ServerSocket serverSocket;
	private void stopServer()
	{
		try {
			startButton.setEnabled(true);
			stopButton.setEnabled(false);
			// The listener is closed first so that the accept loop ends. Then every socket
			// accepted since the frame was created is closed in order, and the first IOException
			// ends the loop.
			serverSocket.close();
			for (int i=0; i<sockets.size(); i++) {
				((Socket)sockets.get(i)).close();
			}
		}
		catch (IOException ex) {
			// closing failed; nothing more to do
		}
	} // stopServer ()

	@Override
	public void accept (final PerfRecord aEvent)
	{
		// Called from threads other than the Swing thread. It only queues the record, and
		// invokeLater runs queued tasks in order, so addEvent sees records in the order they
		// arrived.
		SwingUtilities.invokeLater(new Runnable () {
			public void run () {
				addEvent (aEvent);
			}
		});
	} // accept ()

	public void valueChanged(ListSelectionEvent aEvent) {
		// Column 5 of the table holds the PerfRecord itself. Its start time, end time and depth
		// fill the detail labels.
		PerfRecord theRecord = (PerfRecord)eventTable.getValueAt(eventTable.getSelectedRow(), 5);
		startTimeLabel.setText(formatTime(theRecord.getStartTime()));
		endTimeLabel.setText(formatTime(theRecord.getEndTime()));
		sizeLabel.setText(theRecord.getDepth() + "");	//$NON-NLS-1$
	} // valueChanged ()

	/** Initialize the event table */
 	private void initTable () {
		// Every start builds a new table in the viewport and registers this frame for its
		// selection changes, so valueChanged always reads the current table.
		eventTable = new LogTable();
		eventScrollPane.getViewport().add(eventTable, null);
		eventTable.getSelectionModel().addListSelectionListener(this);
	} // initTable ()

	private void clearEvents ()
	{
		// Only the rows are removed. cacheByKey and pendingCount are kept and are reset only by
		// startServer.
		eventTable.clearRows();
		eventTable.invalidate ();
	} // clearEvents ()
} // class LogServerFrame
