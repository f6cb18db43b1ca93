/*
 * Builds a modal dialog that gathers server connection settings and returns them as a
 * ServerSettings object. The constructor sizes and places the window, then initLayout adds an icon
 * panel, an absolutely positioned form panel and an OK/Cancel button panel to contentPanel.
 * showDialog blocks on setVisible(true) until the window is hidden; only the OK button sets
 * accepted, and only then are the controls copied into a new ServerSettings, following the setter
 * calls in showDialog.
 */
package com.velronia.wefmanager.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

import unnamed.StringDecoder;

public class ServerSettingsDialog extends JDialog {
  
  /**
   * Picks which of two label-and-icon pairs buildIconPanel shows; fixed at construction from
   * showAltIcon.
   */
  private boolean useAltIcon;
  private JButton okButton;
  private JComboBox<String> typeCombo;
  private JTextField titleField;
  private static final int HEIGHT = 400;
  private static final int WIDTH = 500;
  private JCheckBox enabledCheck;
  private JTextArea descriptionArea;
  
  /**
   * Section kinds for createSection: 1 adds the lowered bevel frameBorder, 2 a titled border over
   * paddingBorder; any other value leaves the panel without a border.
   */
  private static final int KIND_BORDERED = 1;
  private JTextField subjectField;
  
  private EmptyBorder paddingBorder = new EmptyBorder(5,5,5,5);
  private JPanel contentPanel;
  private Border frameBorder = new CompoundBorder(new SoftBevelBorder(BevelBorder.LOWERED), new EmptyBorder(5,5,5,5));
  /**
   * Set true only by the OK listener; showDialog builds settings only when it is true.
   */
  protected boolean accepted;
  private JComboBox <PeriodOption>periodCombo;
  private JPasswordField passwordField;
  private JTextField ownerField;
  private Component parentComponent;
  
  private static final int KIND_TITLED = 2;
  private JTextField nameField;
  
  /**
   * Creates every form control, fills both combos, lays out nine label and control rows at fixed
   * pixel positions and returns the titled section holding them; controls are kept in fields so
   * showDialog can read them.
   */
  private JPanel buildFormPanel (){
      
    JPanel formPanel;
    formPanel = createSection(ServerSettingsDialog.KIND_TITLED, "");
    // Replaces the BoxLayout set by createSection, so each setBounds call below decides position
    // and size.
    formPanel.setLayout(null); // for absolute positioning and sizing of components
    
    // Row n sits at y = 10 + 25n; labels start at x = 10 and are 130 wide, controls start at x =
    // 150.
    int verticalSpacing = 25;
    int x = 10, y = 10;
    
    JLabel periodLabel = new JLabel(
        StringDecoder.decode(""));
    JLabel domainLabel = new JLabel(
        StringDecoder.decode(""));
    JLabel typeLabel = new JLabel(StringDecoder.decode(""));
    JLabel ownerLabel = new JLabel(StringDecoder.decode(""));
    
    JLabel enabledLabel = new JLabel(StringDecoder.decode(""));
    
    JLabel titleLabel = new JLabel(StringDecoder.decode("")); 
    JLabel remarksLabel = new JLabel(StringDecoder.decode(""));
    
    JLabel usernameLabel = new JLabel(StringDecoder.decode(""));
    JLabel passwordLabel = new JLabel(StringDecoder.decode(""));
    
    String[] typeList = new String[] {StringDecoder.decode(""), StringDecoder.decode("")};
    
    typeCombo = new JComboBox<String>(typeList);
    periodCombo = new JComboBox<PeriodOption>();
    
    ownerField = new JTextField();
    titleField = new JTextField();
    nameField = new JTextField();
    passwordField = new JPasswordField();
    subjectField = new JTextField();
    descriptionArea = new JTextArea();
    enabledCheck = new JCheckBox(StringDecoder.decode(""));

    // Codes run 1 to 7, then 14, 30, 60, 180, 365 and finally -1; the selected item's code becomes
    // the port in showDialog.
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 1));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 2));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 3));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 4));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 5));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 6));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 7));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 14));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 30));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 60));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 180));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), 365));
    periodCombo.addItem(new PeriodOption(this, StringDecoder.decode(""), -1));
    // Index 6 is the seventh item, code 7, so an untouched dialog passes 7 to setPort.
    periodCombo.setSelectedIndex(6);
    
    typeLabel.setBounds  (x,                           y,                                      130, 23);
    typeCombo.setBounds  (x + 140,                     y,                                      150, 23);

    periodLabel.setBounds(x,             y + verticalSpacing * 1,                               130, 23);
    periodCombo.setBounds(x + 140,       y + verticalSpacing * 1,                               150, 23);

    enabledLabel.setBounds(x,              y + verticalSpacing * 2,                             130, 23);
    enabledCheck.setBounds(x + 140,        y + verticalSpacing * 2,                             150, 23);
    
    ownerLabel.setBounds  (x,              y  +verticalSpacing * 3, 130, 23);
    ownerField.setBounds  (x + 140,        y  +verticalSpacing * 3, 150, 23);
    
    titleLabel.setBounds  (x,              y  +verticalSpacing * 4,                             130, 23);
    titleField.setBounds  (x + 140,        y  +verticalSpacing * 4,                             280, 23);
    
    domainLabel .setBounds(x,              y  +verticalSpacing * 5,                             130, 23);
    nameField.setBounds (x + 140,        y  +verticalSpacing * 5,                             280, 23);
    
    usernameLabel.setBounds  (x,            y  +verticalSpacing * 6,  130, 23);
    // Row 6 puts passwordField beside usernameLabel, and row 7 puts subjectField beside
    // passwordLabel.
    passwordField.setBounds     (x+140,          y  +verticalSpacing * 6,  150, 23);

    passwordLabel.setBounds  (x,            y  +verticalSpacing * 7,  130, 23);
    subjectField.setBounds  (x+140,          y  +verticalSpacing * 7,  280, 23);
    
    remarksLabel.setBounds(x,             y  +verticalSpacing * 8,                              130, 23);
    descriptionArea.setFont(remarksLabel.getFont());
    JScrollPane scrollPane = new JScrollPane(descriptionArea);
    // Row 8 starts at y = 10 + 25 * 8 = 210; the 75-pixel scroll pane ends at 285, inside the
    // 330-pixel panel height set below.
    scrollPane.setBounds (x + 140,      y +verticalSpacing * 8,                              280, 75);
    
    formPanel.add(typeLabel);
    formPanel.add(typeCombo);
    
    formPanel.add(periodLabel);
    formPanel.add(periodCombo);
    
    formPanel.add(enabledLabel);
    formPanel.add(enabledCheck);
    
    
    formPanel.add(ownerLabel);
    formPanel.add(ownerField);
    
    formPanel.add(titleLabel);
    formPanel.add(titleField);
    
    formPanel.add(domainLabel);
    formPanel.add(nameField);

    formPanel.add(usernameLabel);
    formPanel.add(passwordField);

    formPanel.add(passwordLabel);
    formPanel.add(subjectField);

    formPanel.add(remarksLabel);
    formPanel.add(scrollPane);
    
    // Checked by default, so setSecure receives true unless the user clears it.
    enabledCheck.setSelected(true);
    
    // form panel sizing for fixed-size components
    Dimension formD = new Dimension(WIDTH - 20, 330);
    formPanel.setBounds(10, 10, formD.width, formD.height);

    return formPanel;
  }

  
  /**
   * Prefills subjectField, whose text showDialog passes to setProxyHost.
   */
  public void setSubject (String subject) {
    this.subjectField.setText(subject);
  }
  private JPanel buildIconPanel (){
    
    JPanel iconPanel = new JPanel();
    JLabel infoIcon;
    // ImageCache.getIcon returns null for a key never cached, and the label then shows only its
    // text.
    if (useAltIcon) {
      infoIcon = new JLabel(StringDecoder.decode(""));
      infoIcon.setIcon(ImageCache.getInstance().getIcon(StringDecoder.decode("")));
    }else {
      infoIcon = new JLabel(StringDecoder.decode(""));
      infoIcon.setIcon(ImageCache.getInstance().getIcon(StringDecoder.decode("")));
    }
    iconPanel.add(infoIcon);
    
    return iconPanel;
  }
  
  private JPanel buildButtonPanel () {
    JPanel btnPanel;
    btnPanel = new JPanel();

    okButton = new JButton(StringDecoder.decode(""));
    okButton.setIcon(ImageCache.getInstance().getIcon(StringDecoder.decode("")));
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Set before hiding, so when the modal setVisible(true) in showDialog returns, accepted
        // already reads true.
        accepted = true;
        ServerSettingsDialog.this.setVisible(false);
      }
    });
    
    
    JButton cancel = new JButton(StringDecoder.decode(""));
    cancel.setIcon(ImageCache.getInstance().getIcon(StringDecoder.decode("")));
    cancel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Cancel hides the window without touching accepted.
        ServerSettingsDialog.this.setVisible(false);
      }
    });
    cancel.setPreferredSize(new Dimension(85,27));
    okButton.setPreferredSize(new Dimension(85,27));
    
    btnPanel.add(okButton);
    btnPanel.add(cancel);
    
    return btnPanel;
  }
  
  /**
   * Blocks until the dialog is hidden or disposed, then returns a ServerSettings built from the
   * controls, or null while accepted is false.
   */
  public ServerSettings showDialog (){
    
    // Because the dialog is modal, this call returns only after a button hides the window or the
    // close button disposes it.
    setVisible(true);

    if (accepted) {
      ServerSettings settings = new ServerSettings();
      settings.setHost(nameField.getText());
      settings.setPassword(descriptionArea.getText());
      settings.setDomain(titleField.getText());
      settings.setUsername(ownerField.getText());
      // The selected PeriodOption's days code becomes the port; the default selection gives 7 and
      // the last item gives -1.
      settings.setPort(((PeriodOption)periodCombo.getSelectedItem()).days);
      // Index 0 of typeCombo yields true; the other entry yields false.
      settings.setRememberMe(typeCombo.getSelectedIndex() == 0);
      settings.setProxyHost(subjectField.getText());
      settings.setSecure(enabledCheck.isSelected());
      // getPassword returns a char array, turned into a String here.
      settings.setProxyPassword(new String(passwordField.getPassword()));
      return settings;
    }
    return null;
  }

  /**
   * Builds the three panels and adds each to contentPanel under a BorderLayout constraint name; it
   * runs at the end of the constructor, after pack.
   */
  private void initLayout() {
    JPanel buttonPanel, iconPanel, formPanel;
    
    formPanel  = buildFormPanel();
    buttonPanel = buildButtonPanel();
    iconPanel = buildIconPanel();
    
    // arrange dialog panels using BorderLayout manager
    contentPanel.add(iconPanel, StringDecoder.decode(""));
    contentPanel.add(formPanel, StringDecoder.decode(""));
    contentPanel.add(buttonPanel, StringDecoder.decode(""));

  }
  
  /**
   * Returns a left- and top-aligned panel with a horizontal BoxLayout and the border chosen by
   * kind; title is used only for kind 2.
   */
  private JPanel createSection (int kind,  String title) {

    JPanel section = new JPanel();
    section.setLayout(new BoxLayout(section, BoxLayout.X_AXIS));
    section.setAlignmentY(JPanel.TOP_ALIGNMENT);
    section.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    
    if( kind == KIND_BORDERED) {
      section.setBorder(frameBorder);
    } else if( kind == KIND_TITLED) {
      TitledBorder titledBorder = new TitledBorder(null,
          title,
          TitledBorder.LEFT,
          TitledBorder.TOP);
      
      section.setBorder(new CompoundBorder(titledBorder, paddingBorder));
    }
    return section;
  }


  /**
   * Creates a modal dialog owned by parent and placed relative to parentComponent; showAltIcon
   * picks the icon panel variant.
   */
  public ServerSettingsDialog(Window parent, Component parentComponent, boolean showAltIcon) {
    super(parent);
    contentPanel = new JPanel();
    accepted = false;
    useAltIcon = showAltIcon;
    setModal(true);
    this.parentComponent = parentComponent;
    contentPanel.setLayout(new BorderLayout());
    getContentPane().add(contentPanel);

    // The fixed 500 by 400 preferred size lets pack size the window before any panels are added.
    contentPanel.setPreferredSize(new Dimension(WIDTH, HEIGHT));
    setTitle(StringDecoder.decode(""));


    pack();
    setLocationRelativeTo(this.parentComponent);
    // Closing through the window's own button disposes the dialog without setting accepted, so
    // showDialog returns null.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    
    initLayout();
  }
  
}
