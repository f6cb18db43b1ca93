/*
 * A modal Swing dialog that shows a transfer's progress and lets the user confirm or cancel it
 * through a StatusListener. startUpdates starts a ProgressPoller thread that calls postUpdate
 * every half second, and postUpdate runs updateProgress on the event dispatch thread to refresh
 * the labels and the bar. showDialog fills in the value and option checkbox, starts a five-second
 * countdown (except in edit mode) and then blocks while the dialog is visible. When the countdown
 * ends, it confirms by itself if the user has not acted. The aborted and cancelled flags are
 * shared between the Swing thread, the poller and the countdown thread. In edit mode the path can
 * be typed or browsed, and confirming passes that path to the callback.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import unnamed.StringDecoder;

public class ProgressDialog extends JDialog {

    private static final int WIDTH = 450;
    private static final int HEIGHT = 360;
    private static final String NAME_TEXT = "";
    private static final String VALUE_TEXT = "";
    private static final String TITLE_TEXT = "";
    private static final String HINT_TEXT = "";

    private JPanel contentPanel;    

    private Border panelBorder;
    private EmptyBorder paddingBorder;

    private StatusListener callback;

    private static final int PANEL_PLAIN = 1;
    private static final int PANEL_TITLED = 2;    

    /**
     * Shows the number given to showDialog until the first updateProgress replaces it with the
     * status and concurrency.
     */
    private JLabel valueLabel = new JLabel("");    
    private JTextField pathField;
    private JLabel messageLabel = new JLabel(StringDecoder.decode(""));
    private JCheckBox overwriteCheckBox = new JCheckBox(StringDecoder.decode(""));
    private JProgressBar progressBar = new JProgressBar();
    private JLabel fileLabel=new JLabel(StringDecoder.decode(""));
    private JLabel sizeLabel=new JLabel(StringDecoder.decode(""));
    private JLabel timeLabel=new JLabel(StringDecoder.decode(""));
    private JLabel pathLabel=new JLabel(StringDecoder.decode(""));
    private JLabel statusLabel=new JLabel(StringDecoder.decode(""));
    private JButton okButton=new JButton(""), cancelButton=new JButton(StringDecoder.decode(""));
    private JLabel iconLabel;
    private Component owner;
    /**
     * Package-visible so ProgressPoller can read it; startUpdates clears it and abort sets it.
     */
    boolean aborted=false;
     
    /**
     * Starts true and is set true again by Cancel; onConfirm sets it false. While it is true and
     * the dialog is visible, the countdown confirms by itself.
     */
    private boolean cancelled=true;
    private boolean editMode;
    
    /**
     * Chooses the OK button's initial label by mode; it is read once, in buildLayout.
     */
    private String getOkLabel() {
        if (editMode) return "";
        else return "";
    }
    
    /**
     * Clears aborted first so that an earlier abort does not stop the new poller at once; every
     * call starts one more polling thread.
     */
    public void startUpdates(ProgressTracker tPoller) {
        aborted = false;
        new Thread(new ProgressPoller(this, tPoller)).start();
    }

    /**
     * Shows a chooser starting at the current data folder
     * 
     */
    private void chooseFile() {

        // Get a default folder
        File ff = null;
        File f = DataFolderLocator.getInstance().resolveFile();
        // A null result means the chooser gave no file, so the path field and the saved folder
        // stay unchanged.
        ff = FileUtils2.showFileChooser(owner, f.getAbsolutePath(), "", true, 2);
        if (ff != null) {
            // Save the folder for future reference
            DataFolderLocator.getInstance().setFile(ff);
            pathField.setText(ff.getAbsolutePath());
        }
    }

    /**
     * Runs on its own thread so the one-second sleeps do not freeze the UI. It posts five status
     * messages counting 5, 4, 3, 2, 1 (5 minus idx for idx 0 to 4), using a different pair of
     * texts on the last tick.
     */
    private void startCountdown() {
        if (editMode) return ;
        
        Runnable runnable = new Runnable() {
            public void run() {
                 
                int  idx = 0;
                while (idx < 5) {
                    if (idx == 4) {
                       setStatus(StringDecoder.decode("") + (5-idx) + StringDecoder.decode(""));                        
                    }else {
                       setStatus(StringDecoder.decode("") + (5-idx) + StringDecoder.decode(""));        
                    }
   
                    try {
                        // An interrupt only cuts that sleep short, and the countdown carries on to
                        // the next tick.
                        Thread.sleep(1000);
                    } catch (InterruptedException ie) {
                    }
                    idx++;
                }
                 
                // Confirms automatically unless the user already acted
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Runs on the event dispatch thread about five seconds after showDialog.
                        // If OK was pressed, cancelled is false and this only logs. If Cancel was
                        // pressed, the dialog is hidden and this also only logs. Otherwise
                        // onConfirm runs as if OK had been pressed.
                        if (isVisible() && cancelled) {
                            setStatus(StringDecoder.decode(""));
                            ProgressDialog.this.onConfirm();
                            setStatus(StringDecoder.decode(""));
                        } else if (cancelled ) {
                            Logger2.log(10000, this, StringDecoder.decode(""));
                        } else {
                            Logger2.log(10000, this, StringDecoder.decode(""));
                        }
                    }
                });
            }
            
        };

        new Thread(runnable).start();
         
    }
    
    /**
     * The checkbox is both ticked and enabled from enableOption, so false leaves it unticked and
     * locked.
     */
    public void showDialog(int newStatus, boolean enableOption) {
        valueLabel.setText(""+ newStatus);
        overwriteCheckBox.setSelected(enableOption);
        overwriteCheckBox.setEnabled(enableOption);
        
        // Replaces the application-wide modality set by setModal(true) in the constructor, so only
        // windows in the same owner hierarchy are blocked.
        this.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        // Must come before setVisible, because a modal setVisible(true) does not return until the
        // dialog is hidden.
        startCountdown();
        
        this.setVisible(true);
    }
    
    /**
     * owner2 is the window that owns the dialog; owner is the component the dialog is centred on
     * and the chooser's parent.
     */
    public ProgressDialog( Window owner2, Component owner, StatusListener callback2, boolean editMode,String  titleText) {
        super(owner2);        
        setModal(true);

        this.owner = owner;
        this.editMode = editMode;
        callback = callback2;
        contentPanel = new JPanel();
        contentPanel.setLayout( new BorderLayout());
        this.getContentPane().add(contentPanel);

        // Because this preferred size is fixed, the pack below gives 450x360 plus the window
        // decorations, even though buildLayout adds the children later.
        contentPanel.setPreferredSize( new Dimension(450, 360));

        // Prepare the necessary borders        
        paddingBorder = new EmptyBorder(5, 5, 5, 5);
        // panelBorder is used only by PANEL_PLAIN panels; paddingBorder goes inside titled
        // borders.
        panelBorder = new CompoundBorder( new SoftBevelBorder( SoftBevelBorder.LOWERED ), new EmptyBorder( 5, 5, 5, 5));

        if (editMode) setTitle(StringDecoder.decode(""));
        else setTitle(StringDecoder.decode(""));
        this.pack();
        this.setLocationRelativeTo( owner);
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        buildLayout();
    }
    


    /**
     * Places the fields with absolute bounds on rows at y = top + n * spacing; for example, row 3
     * sits at 10 + 3 * 23 = 79 and the progress bar at 10 + 230 + 10 = 250.
     */
    private void buildLayout() {
        int top = 10;
        int spacing = 23;
          
        JPanel buttonsPanel = new JPanel();
        JPanel recoverPanel = new JPanel();        

        // A null layout makes the setBounds calls on the panels below take effect.
        recoverPanel.setLayout( null );

        JPanel container = new JPanel();
        container.setLayout(new BorderLayout());
        container.add(messageLabel, StringDecoder.decode(""));
        container.add(buttonsPanel, StringDecoder.decode(""));
       

        contentPanel.add(recoverPanel,StringDecoder.decode(""));
        contentPanel.add(container, StringDecoder.decode(""));

        // Row 0
        JPanel row0 = this.createPanel(PANEL_TITLED, NAME_TEXT);
        row0.setBounds(10, 10, 430, 290);
        // Drops the BoxLayout that createPanel installs, so the children's setBounds positions are
        // used.
        row0.setLayout( null );
        recoverPanel.add( row0 );

        JLabel nameField0 = new JLabel( editMode?StringDecoder.decode(""):StringDecoder.decode(""));
        nameField0.setBounds(10, top + 0*spacing, 340, 25);      

        // The text field starts at the resolved data folder and can be edited only in edit mode.
        pathField = new JTextField( DataFolderLocator.getInstance().resolveFile().getAbsolutePath() );
        pathField.setBounds(10, top + 1*spacing, 340, 25);
        pathField.setEditable( editMode );

        JButton browseButton = new JButton();
        this.setButtonIcon(browseButton,StringDecoder.decode(""));
        browseButton.setBounds(355, top+1*spacing, 25, 25);
        browseButton.setToolTipText(StringDecoder.decode(""));

        browseButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFile();
            }
        });

        // Falls back to a text label when the image resource is not on the classpath;
        // setIconVisible later shows or hides it.
        URL imgURL = getClass().getResource(StringDecoder.decode(""));
        if (imgURL != null) {
            iconLabel = new JLabel(new ImageIcon(imgURL));
        } else {
            iconLabel = new JLabel(StringDecoder.decode(""));
        }
        iconLabel.setBounds(385, top+1*spacing, 25, 25);

        JLabel valueLabel0 = new JLabel( StringDecoder.decode(""));

        JLabel sizeLabel0 = new JLabel( StringDecoder.decode(""));
        JLabel pathLabel0 = new JLabel( StringDecoder.decode(""));
        JLabel timeLabel0 = new JLabel( StringDecoder.decode(""));
        JLabel statusLabel0 = new JLabel( StringDecoder.decode(""));
        JLabel rateLabel0 = new JLabel( StringDecoder.decode(""));

        valueLabel0.setBounds( 10, top + 3 * spacing, 140, 25);
        sizeLabel0.setBounds( 10, top + 4 * spacing, 140, 25);
        pathLabel0.setBounds( 10, top + 5 * spacing, 140, 25);            
        timeLabel0.setBounds( 10, top + 6 * spacing, 140, 25);
        statusLabel0.setBounds( 10, top + 7 * spacing, 140, 25);
        rateLabel0.setBounds( 10, top + 8 * spacing, 140, 25);

        // Values sit in the column at x 155 and pair by row with the captions at x 10: valueLabel
        // on row 3, fileLabel on row 4, pathLabel on row 5, sizeLabel on row 6, timeLabel on row 7
        // and statusLabel on row 8.
        valueLabel.setBounds( 155, top + 3 * spacing, 140, 25);
        fileLabel.setBounds( 155, top + 4 * spacing, 410, 25);
        pathLabel.setBounds( 155, top + 5 * spacing, 410, 25);
        sizeLabel.setBounds( 155, top + 6 * spacing, 410, 25);     
        timeLabel.setBounds( 155, top + 7 * spacing, 410, 25);
        statusLabel.setBounds( 155, top + 8 * spacing, 410, 25);
      
        overwriteCheckBox.setBounds( 155, top + 9 * spacing, 270, 25);

        progressBar.setBounds( 10, top + 10 * spacing+10, 410, 25);
        // The bar's range is 0 to 100, which matches the percent check in updateProgress.
        progressBar.setMaximum(100);

        row0.add( nameField0);
        row0.add( pathField);
        row0.add( browseButton);
        row0.add( iconLabel);

        row0.add( valueLabel0);
        row0.add( sizeLabel0);
        row0.add( pathLabel0);
        row0.add( timeLabel0);
        row0.add( statusLabel0);
        row0.add( rateLabel0);
        
        row0.add( valueLabel);
        row0.add( fileLabel);
        row0.add( pathLabel);
        row0.add( sizeLabel);
        row0.add( timeLabel);
        row0.add( statusLabel);

        row0.add( overwriteCheckBox);
        row0.add( progressBar);

        browseButton.setVisible( editMode );

        okButton.setText( getOkLabel() );
        okButton.setPreferredSize( new Dimension(100, 25));
        cancelButton.setPreferredSize( new Dimension(100, 25));
      
        this.setButtonIcon(okButton, StringDecoder.decode(""));
        this.setButtonIcon(cancelButton, StringDecoder.decode(""));
       
        // Cancel hides the dialog without calling the callback, which lets showDialog's blocking
        // setVisible return. Setting cancelled and hiding also keeps the countdown from
        // confirming.
        cancelButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                ProgressDialog.this.setVisible(false);
            }
        });

        // OK leaves the dialog open; onConfirm relabels the button instead.
        okButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 ProgressDialog.this.onConfirm();
            }
        });

        buttonsPanel.add( okButton);
        buttonsPanel.add( cancelButton);

    }


    /**
     * Can be called from any thread: on the event dispatch thread the update runs at once, and
     * from other threads it is queued with invokeLater.
     */
    public void postUpdate( final ProgressTracker tracker) {
         final ProgressTracker tracker2 = tracker;

        Runnable runnable = new Runnable() {
            public void run() {
                updateProgress(tracker2);
            }
        };

        if ( SwingUtilities.isEventDispatchThread() ) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

  

    /**
     * Only sets a flag; the poller sees it on its next pass, up to 500 ms later, and the dialog
     * stays open.
     */
    public void abort() {
        this.aborted = true;
    }

    /**
     * If the cache has no icon for the key, or the lookup throws, the problem is logged and the
     * button keeps no icon.
     */
    private void setButtonIcon( AbstractButton ab, String keyName ) {
        try
        {
            
            ImageIcon ii = ImageCache.getInstance().getIcon(keyName);

            if (ii == null) {
                Logger2.log(30000, this, StringDecoder.decode("") + keyName + StringDecoder.decode(""));
                return;
            }                   

            ab.setIcon(ii);
        } catch ( Exception e ) {
            Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(keyName).append(StringDecoder.decode("")).append(e.getMessage()).toString());
        }
    }
    
    /**
     * Any positive index shows the icon; zero or a negative value hides it.
     */
    public void setIconVisible(int index) {
        iconLabel.setVisible(index>0);
    }

    /**
     * Called on the event dispatch thread by the OK button and by the countdown. When the button
     * shows one of two labels, it resets the callback and relabels the button. Otherwise it passes
     * the path and checkbox (edit mode) or only the checkbox to the callback.
     */
    private void onConfirm() {
        cancelled = false;
        
        if ( okButton.getText().equals( "") || okButton.getText().equals( "") ) {
            callback.reset();
            okButton.setText( "");
            return ;
        }

        if (editMode)  callback.setMessage(pathField.getText(), overwriteCheckBox.isSelected() );
        else callback.setBusy(overwriteCheckBox.isSelected());
 
        // After the first confirmation Cancel is disabled and the button is relabelled, so a later
        // press takes the reset branch above if the new label matches one of the checked labels.
        cancelButton.setEnabled( false );
        okButton.setText( "");
 
    }

    public void setPath( String path ) {
        this.pathField.setText( path );
    }



    /**
     * A borderType other than the two constants returns the panel with no border.
     */
    private JPanel createPanel( int borderType, String borderText ) {
        JPanel panel = new JPanel();
        panel.setLayout( new BoxLayout( panel, BoxLayout.X_AXIS ));
        panel.setAlignmentY( JComponent.TOP_ALIGNMENT );
        panel.setAlignmentX( JComponent.LEFT_ALIGNMENT );

        if ( borderType == PANEL_PLAIN ) {
            panel.setBorder( this.panelBorder );
            return panel;
        }

        if ( borderType == PANEL_TITLED ) {
            TitledBorder titledBorder = new TitledBorder( null, borderText, TitledBorder.LEFT, TitledBorder.TOP );
            CompoundBorder cb = new CompoundBorder( titledBorder, this.paddingBorder );
            panel.setBorder( cb );
        }

        return panel;
    }


    /**
     * Lets the countdown thread update the message label, because off the event dispatch thread
     * the change is queued.
     */
    private void setStatus(final String text) {
        Runnable runnable = new Runnable() {
            public void run() {
                messageLabel.setText(text);
            }
        };

        if ( SwingUtilities.isEventDispatchThread() ) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }    

    }


    /**
     * With concurrency 1 each label shows a single figure; otherwise pairs of figures such as
     * transferred against progress are shown.
     */
    public void updateProgress( ProgressTracker poller) {
        
        valueLabel.setText(poller.getStatus()   + StringDecoder.decode("") + poller.getConcurrency());
         
        
        if (poller.getConcurrency() == 1) {
            fileLabel.setText(FileUtils2.formatSize(poller.getExtraValue())  +  StringDecoder.decode(""));
            sizeLabel.setText(FileUtils2.formatDuration(poller.getTimeSinceReset()));
            timeLabel.setText(FileUtils2.formatDuration(poller.getEstimatedRemaining()));
            pathLabel.setText(FileUtils2.formatSize( poller.getTransferred()) +   StringDecoder.decode(""));
            statusLabel.setText( poller.getFormattedRate() );
            
        } else {       
            fileLabel.setText(FileUtils2.formatSize(poller.getExtraValue())  + "" 
                    + FileUtils2.formatSize(poller.getTotal()) +     
                StringDecoder.decode("")  );
            sizeLabel.setText( FileUtils2.formatDuration(poller.getTimeSinceReset()) + "" + FileUtils2.formatDuration(poller.getElapsed()));
            timeLabel.setText(FileUtils2.formatDuration(poller.getEstimatedRemaining()));
            pathLabel.setText(FileUtils2.formatSize( poller.getTransferred()) +  "" + FileUtils2.formatSize(poller.getProgress()) +  
                    StringDecoder.decode("") );
            statusLabel.setText( poller.getFormattedRate() );
        } 

        
        // Out-of-range values are logged with total and progress, and the bar keeps its last
        // value; for example, a percent of 150 or -1 leaves the bar unchanged.
        if (poller.getPercent()>=0 && poller.getPercent()<= 100) {
          progressBar.setValue( poller.getPercent());
        } else {
            Logger2.log(40000, this, 
                    StringDecoder.decode("") + poller.getPercent() +  
                    StringDecoder.decode("") + poller.getTotal() + StringDecoder.decode("") +  poller.getProgress());
        }

        
    }

 
 
}
