/*
 * Serves the administrator's settings pages: handleRequest reads an action parameter and sends
 * control to one handler, and a missing or unmatched action falls through to loadSettings. Each
 * save handler reads form parameters, writes them into the shared Settings singleton (or
 * ArchiveRegistry or ExtensionFilter), persists them, and then calls loadSettings, showQuickShare
 * or listUsers to rebuild the view. Each of those three ends with its own forward, so the page is
 * rendered once per request. QuickShare handlers work on the directory that DataFolders returns
 * for slot 3 and on bit 512 of the "flags" setting, which the save handler sets when the enable
 * checkbox is missing from the form.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.calnodor.TextEscaper;
import com.velronia.errors.ConfigException;
import com.velronia.ldap.LdapService;
import com.velronia.ldap.ProviderFactory;
import com.velronia.ldap.ProviderType;
import com.velronia.mail.attach.SenderVerificationCache;
import com.velronia.util.BitUtils;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.archive.MessageProcessor;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.core.DataFolders;
import com.velronia.wefmanager.core.ExtensionFilter;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.listing.BrandingSettings;
import com.velronia.wefmanager.listing.FolderInfo;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows the administrator to view the configuration of the application and
 * make changes
 */
public class AdminSettingsPage extends BasePage {

    /**
     * Looks up the archive folder named by a request parameter. An unknown name only sets an error
     * attribute, and an already active folder is left alone. In every case listUsers then renders
     * the list.
     */
    private void enableUser()
    {
        String user = request.getParameter( unnamed.L.m( "" ) );
        ArchiveFolder ua = ArchiveRegistry.getInstance().findFolder( user );
        if ( ua == null )
        {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }
        else if ( !ua.isActive() )
        {
            ua.setActive( true );
            // The registry is persisted only when the state actually changed, so repeating the
            // request writes nothing.
            ArchiveRegistry.getInstance().save();
        }
        listUsers();
    }

    /**
     * Exposes the public-links setting and the active archive folders to the view. Inactive
     * folders are filtered out here rather than in the registry, which is left unchanged.
     */
    private void listUsers()
    {
        request.setAttribute( "enablePublicLinks", Settings.getInstance().getValue( "enablePublicLinks", unnamed.L.m( "" ) ) );

        List<ArchiveFolder> lAll = ArchiveRegistry.getInstance().getFolders();
        // The capacity is only a starting size. For example, 10 folders give 10/2+2 = 7 slots, and
        // the list grows if more than 7 are active.
        List<ArchiveFolder> lu = new ArrayList<ArchiveFolder>( lAll.size() / 2 + 2 );
        for ( int i = 0; i < lAll.size(); i++ ) {
            if ( (lAll.get( i )).isActive() ) {
                lu.add( lAll.get( i ) );
            }
        }
        request.setAttribute( "users", lu );
        // This forward is the single render point shared by enableUser and disableUser, which both
        // end by calling this method.
        forward( unnamed.L.m( "" ) );
    }

    /**
     * Validates the new settings for the inbound SMTP (new port). If the server
     * specified on sending SMTP server (smtpServer) is local machine
     * (equivalent to "localhost" or 127.0.0.1) and its port is equal to
     * inboundSmtpPort then don't allow user to save it.
     * 
     * @param inboundSmtpPort
     *        The new port for inbound SMTP that user has provided
     * @return
     *         false if this change can not be allowed, true otherwise
     */
    private boolean validateSmtpPort( int inboundSmtpPort )
    {
        // A system property can bypass this check
        if ( System.getProperty( unnamed.L.m( "" ), "false" ).equalsIgnoreCase( unnamed.L.m( "" ) ) ) {
            return true;
        }

        // The outbound port defaults to 0 when unset, so an unset value clashes only with an
        // inbound port of 0.
        int outboundSmtp = Settings.getInstance().getIntOrDefault( "", 0 );
        String smtpIP = Settings.getInstance().getValue( "smtpServer", "" );
        // Both conditions must hold. For example, smtpServer "LOCALHOST" (compared
        // case-insensitively) with outbound 25 and inbound 25 returns false, while inbound 2525
        // returns true. Addresses other than the literal hostname are judged by
        // NetworkUtils.isLocalAddress.
        if ( (smtpIP.equalsIgnoreCase( "localhost" ) || (NetworkUtils.isLocalAddress( smtpIP ))) && (outboundSmtp == inboundSmtpPort) ) {
            Logger2.log( 30000, this, unnamed.L.m( "" ) + smtpIP + unnamed.L.m( "" ) );
            return false;
        }

        return true;
    }

    /**
     * Loads the QuickShare files
     * 
     * @return
     *         the entries of the QuickShare directory
     */
    private List<FolderInfo> listQuickShareFiles()
    {
        // A missing QuickShare directory, or a path that is a plain file, yields an empty list
        // instead of an error, so the page still renders.
        List<FolderInfo> list = new ArrayList<FolderInfo>();

        File folder = new File( DataFolders.getInstance().getFolderPath( 3 ) );
        if ( !folder.exists() || !folder.isDirectory() ) {
            return list;
        }

        File[] files = folder.listFiles();
        for ( File file : files ) {
            // Entries that FolderInfo rejects with ConfigException are logged and skipped, so one
            // bad entry does not hide the rest of the listing.
            try {
                list.add( new FolderInfo( file ) );
            }
            catch ( ConfigException e ) {
                Logger2.log( 20000, this, unnamed.L.m( "" ) + e.getMessage() );
            }
        }
        return list;
    }

    /**
     * Lists the base DNs offered by the configured directory host.
     */
    private void loadAdHosts()
    {
        // With no directory host configured, the method sets a message and forwards without
        // contacting the LDAP provider.
        if ( Settings.getInstance().getValue( "adHost", "" ).equals( "" ) )
        {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
            forward( unnamed.L.m( "" ) );
            return;
        }

        String domain = Settings.getInstance().getString( "adHost" );
        // The provider comes from the factory each time, so a provider change in ProviderFactory
        // takes effect on the next request.
        LdapService p = ProviderFactory.getInstance().getProvider( ProviderType.LDAP );
        List<String> list;
        try
        {
            list = p.listBaseDns( domain );
            // A null result and an empty list are treated the same: a message attribute, a forward
            // and an early return.
            if ( list == null || list.size() == 0 )
            {
                request.setAttribute( unnamed.L.m( "" ),
                        unnamed.L.m( "" ) );
                forward( unnamed.L.m( "" ) );
                return;
            }
            // Builds one markup string: two fixed opening fragments, then each base DN placed
            // between the same pair of fragments, then one closing fragment. The view receives it
            // as a single attribute.
            StringBuffer sb = new StringBuffer();
            sb.append( unnamed.L.m( "" ) );
            sb.append( unnamed.L.m( "" ) );
            for ( int i = 0; i < list.size(); i++ ) {
                sb.append(
                        unnamed.L.m( "" ) )
                        .append( (String) list.get( i ) ).append( unnamed.L.m( "" ) );
            }
            sb.append( unnamed.L.m( "" ) );

            request.setAttribute( unnamed.L.m( "" ), sb.toString() );

        }
        catch ( AppException e )
        {
            // On AppException the method logs and sets a message attribute, then still reaches the
            // common forward below.
            Logger2.log( 40000, this, unnamed.L.m( "" ) + e.getMessage() );
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }
        // This forward is reached after both the success path and the AppException path. The two
        // early returns above forward on their own.
        forward( unnamed.L.m( "" ) );
    }

    /**
     * Loads the current settings into request's
     * attributes.
     */
    private void loadSettings()
    {
        request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        request.setAttribute( unnamed.L.m( "" ), BrandingSettings.getInstance().getSettingsDirectory().getAbsolutePath() );
        request.setAttribute( "publicIPForUrl", Settings.getInstance().getValue( "publicIPForUrl", "" ) );
        request.setAttribute( "privateIPForUrl", Settings.getInstance().getValue( "privateIPForUrl", "" ) );
        request.setAttribute( "inboundSmtpBindingIP", Settings.getInstance().getValue( "inboundSmtpBindingIP", "" ) );
        // Port values go to the view as the stored strings, with "0" when the port was never set,
        // matching what saveInboundSmtpSettings writes for blank fields.
        request.setAttribute( "inboundSmtpPort", Settings.getInstance().getValue( "inboundSmtpPort", "0" ) );
        request.setAttribute( "inboundSmtpPort2", Settings.getInstance().getValue( "inboundSmtpPort2", "0" ) );

        /* SSL Port for Inbound SMTP */
        request.setAttribute( "inboundSmtpPortSSL", Settings.getInstance().getValue( "inboundSmtpPortSSL", "0" ) );

        request.setAttribute( "httpIP", NetworkUtils.formatAddresses( Settings.getInstance().getString( "httpIP" ) ) );
        // This call replaces the raw binding IP attribute set a few lines above, so the view sees
        // the formatted address list.
        request.setAttribute( "inboundSmtpBindingIP", NetworkUtils.formatAddresses( Settings.getInstance().getString( "inboundSmtpBindingIP" ) ) );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "smtpServer", "" ) );
        request.setAttribute( "", Settings.getInstance().getValue( "", unnamed.L.m( "" ) ) );
        request.setAttribute( "minEmailSizeForSmtp", Settings.getInstance().getValue( "minEmailSizeForSmtp", "" ) );

        // Boolean settings in this block become a marker string when true and an empty string when
        // false, so the view can emit it directly.
        request.setAttribute( "useSSLForPublicLinks", Settings.getInstance().getValue( "useSSLForPublicLinks", unnamed.L.m( "" ) ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "enablePublicLinks", Settings.getInstance().getValue( "enablePublicLinks", unnamed.L.m( "" ) ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "", "false" ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "allowBrowserSwitching", Settings.getInstance().getValue( "allowBrowserSwitching", unnamed.L.m( "" ) ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "enableNotes", Settings.getInstance().getValue( "enableNotes", unnamed.L.m( "" ) ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "allowSubDirs4PublicFolders", Settings.getInstance().getValue( "allowSubDirs4PublicFolders", unnamed.L.m( "" ) ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "", Settings.getInstance().getBoolean( "" ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "addHtmlLinkAsMimeAttachment", Settings.getInstance().getBoolean( "addHtmlLinkAsMimeAttachment" ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "overwriteExistingFileWhenUploading", "false" ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );

        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getBoolean( "fileLockingEnabled" ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( "autoRestart", Settings.getInstance().getBoolean( "autoRestart" ) ? unnamed.L.m( "" ) : "" );

        // hasParameter separates "absent" from "false": a missing AutoUpdate entry counts as
        // enabled, and only an explicit false turns it off.
        boolean ud = true; // default
        if ( Settings.getInstance().hasParameter( "AutoUpdate" ) ) {
            ud = Settings.getInstance().getBoolean( "AutoUpdate" );
        }
        request.setAttribute( unnamed.L.m( "" ), ud ? unnamed.L.m( "" ) : "" );
        // The variable is reused, so the else branch resets it to true. Otherwise the AutoUpdate
        // value would leak into the intro-video attribute when that parameter is absent.
        if ( Settings.getInstance().hasParameter( "showIntroVideo" ) ) {
            ud = Settings.getInstance().getBoolean( "showIntroVideo" );
        } else {
            ud = true;
        }
        request.setAttribute( "showIntroVideo", ud ? unnamed.L.m( "" ) : "" );
        // Tests bit 256 of the flags setting. A missing flags entry defaults to 0, so the bit
        // reads as clear.
        request.setAttribute( unnamed.L.m( "" ), BitUtils.hasLongBits( Settings.getInstance().getLongOrDefault( "flags", 0L ), 256L ) ? unnamed.L.m( "" ) : "" );

        // Drag and drop upload is enabled unless it is explicitly disabled.
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "disableDragDropUpload", "false" ).equalsIgnoreCase( "false" ) ? unnamed.L.m( "" ) : "" );

        // Integer settings are turned into strings by concatenation and default to 0 when absent
        // or not numeric, as getIntOrDefault decides.
        request.setAttribute( "authDelegateEncType", "" + Settings.getInstance().getIntOrDefault( "authDelegateEncType", 0 ) );
        request.setAttribute( "authDelegateHost", Settings.getInstance().getValue( "authDelegateHost", "" ) );
        request.setAttribute( "authDelegatePort", "" + Settings.getInstance().getIntOrDefault( "authDelegatePort", 0 ) );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "XeamsIP", "" ) );
        request.setAttribute( "", Settings.getInstance().getValue( "", "" ) );

        request.setAttribute( "adHost", Settings.getInstance().getValue( "adHost", "" ) );
        request.setAttribute( "adDomain", Settings.getInstance().getValue( "adDomain", "" ) );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "userHomeRoot", "" ) );
        request.setAttribute( "adMemberOf", Settings.getInstance().getValue( "adMemberOf", "" ) );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "adEnabled", "false" ).equalsIgnoreCase( unnamed.L.m( "" ) ) ? unnamed.L.m( "" ) : "" );

        request.setAttribute( "ldapType", Settings.getInstance().getValue( "ldapType", unnamed.L.m( "" ) ) );
        request.setAttribute( "unattr", Settings.getInstance().getValue( "ldapUserNameAttr", "" ) );
        request.setAttribute( "rdnattr", Settings.getInstance().getValue( "ldapUserRDNAttr", "" ) );
        request.setAttribute( "uofilter", Settings.getInstance().getValue( "ldapUOFilter", "" ) );

        // ACD
        request.setAttribute( unnamed.L.m( "" ), "" + Settings.getInstance().getIntOrDefault( "acdHomeDir", 0 ) );

        if ( Settings.getInstance().getBoolean( "autoUpdateTemplate4TB" ) ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        } else {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }

        // A Pro license sets the attribute to an empty string. Any other license state sets it to
        // a fixed value.
        if ( LicenseState.getInstance().isPro() ) {
            request.setAttribute( unnamed.L.m( "" ), "" );
        } else {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }

        // The first branch runs when useSmartHost is explicitly set to a false value, or when
        // smtpServer is blank. For example, useSmartHost "" with smtpServer "mail.host" falls to
        // the else branch, while useSmartHost "false" takes the first.
        if ( (!Settings.getInstance().getValue( "useSmartHost", "" ).equals( "" ) && !Settings.getInstance().getBoolean( "useSmartHost" ))
                || Settings.getInstance().getString( "smtpServer" ).trim().length() <= 0 ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
            request.setAttribute( unnamed.L.m( "" ), "" );
        } else {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
            request.setAttribute( unnamed.L.m( "" ), "" );
        }

        if ( Settings.getInstance().getBoolean( "inboundSmtpIsOpenRelay" ) ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        } else {
            request.setAttribute( unnamed.L.m( "" ), "" );
        }
        request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        // Single render point for the settings page, reached by the default action and by both
        // save handlers after they finish.
        forward( unnamed.L.m( "" ) );
    }

    /**
     * Deletes the requested file from the QuickShare directory
     */
    private void deleteQuickShareFile()
    {
        String filePath = request.getParameter( unnamed.L.m( "" ) );
        // Only plain entry names of the QuickShare directory are accepted
        if ( filePath != null && new File( filePath ).getName().equals( filePath ) && !filePath.equals( ".." ) ) {
            FileUtils2.deleteFile( new File( DataFolders.getInstance().getFolderPath( 3 ),
                    filePath ) );
        }
        // The QuickShare page is rebuilt whether or not anything was deleted, so a rejected name
        // gives no separate message.
        showQuickShare();
    }

    /**
     * Changes the inbound smtp settings
     */
    private void saveInboundSmtpSettings()
    {
        // Reads every field of the inbound SMTP form before any validation, so all checks below
        // work on these local copies.
        String inboundSmtpBindingIP = request.getParameter( "inboundSmtpBindingIP" );
        String inboundSmtpPort = request.getParameter( "inboundSmtpPort" );
        String inboundSmtpPort2 = request.getParameter( "inboundSmtpPort2" );
        String inboundSmtpPortSSL = request.getParameter( "inboundSmtpPortSSL" );
        // Blank or missing ports are stored as "0", the same default that loadSettings shows.
        if ( inboundSmtpPort == null || inboundSmtpPort.isEmpty() ) {
            inboundSmtpPort = "0";
        }
        if ( inboundSmtpPort2 == null || inboundSmtpPort2.isEmpty() ) {
            inboundSmtpPort2 = "0";
        }
        if ( inboundSmtpPortSSL == null || inboundSmtpPortSSL.isEmpty() ) {
            inboundSmtpPortSSL = "0";
        }

        String useSmartHost = request.getParameter( "useSmartHost" );
        String minEmailSizeForSmtp = request.getParameter( "minEmailSizeForSmtp" );
        // Checkbox fields: a parameter that is present, with any value, means true, and one that
        // is absent means false.
        boolean inboundSmtpIsOpenRelay = request.getParameter( unnamed.L.m( "" ) ) != null;
        boolean authEnabled = (request.getParameter( "" ) != null);
        boolean addHtmlLinkAsMimeAttachment = (request.getParameter( "addHtmlLinkAsMimeAttachment" ) != null);

        String authDelegateEncType = request.getParameter( "authDelegateEncType" );
        String authDelegateHost = request.getParameter( "authDelegateHost" );
        String authDelegatePort = request.getParameter( "authDelegatePort" );
        String xeamsIP = request.getParameter( unnamed.L.m( "" ) );

        // A missing or non-numeric level keeps 7, because Integer.parseInt throws
        // NumberFormatException for null as well as for bad text.
        int smtpLevel = 7;
        try {
            smtpLevel = Integer.parseInt( request.getParameter( "" ) );
        }
        catch ( NumberFormatException e ) {
            Logger2.log( 30000, this, unnamed.L.m( "" ) );
            smtpLevel = 7;
        }
        // One specific binding value from the form is stored as an empty string instead.
        if ( inboundSmtpBindingIP.equals( unnamed.L.m( "" ) ) ) {
            inboundSmtpBindingIP = "";
        }

        // Validate the ports for AUTH
        int sport = 0;
        // A non-numeric primary port leaves sport at 0 and sets an error attribute, but saving
        // still goes ahead with the original string.
        try {
            sport = Integer.parseInt( inboundSmtpPort );
        }
        catch ( NumberFormatException e ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }

        // The local-port clash check runs only for one particular smart-host value. When it fails,
        // nothing is saved and the settings page is shown with the error.
        if ( useSmartHost.equals( unnamed.L.m( "" ) ) ) {
            if ( validateSmtpPort( sport ) == false ) {
                request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
                loadSettings();
                return;
            }
        }

        // Validate the authentication delegate port
        if ( !FileUtils2.isInteger( authDelegatePort ) ) {
            // A non-integer delegate port is saved as "0" with an error attribute. This also keeps
            // the Integer.parseInt of the port below from throwing.
            authDelegatePort = "0";
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }

        // The sum of the three ports before saving is compared with the sum after saving to decide
        // whether the timers are restarted. For example, 25+587+465 = 1077, and changing 587 to
        // 2525 gives 3015, which triggers a restart.
        int oldTotalPort = Settings.getInstance().getIntOrDefault( "inboundSmtpPort", 0 )
                + Settings.getInstance().getIntOrDefault( "inboundSmtpPort2", 0 )
                + Settings.getInstance().getIntOrDefault( "inboundSmtpPortSSL", 0 );

        try {
            // Each setting uses the same pattern: setValue returns false when the parameter does
            // not exist yet, and addParameter then creates it with the given short type argument.
            if ( !Settings.getInstance().setValue( "authDelegateEncType", authDelegateEncType ) ) {
                Settings.getInstance().addParameter( "authDelegateEncType", authDelegateEncType, (short) 2 );
            }
            if ( !Settings.getInstance().setValue( "authDelegateHost", authDelegateHost ) ) {
                Settings.getInstance().addParameter( "authDelegateHost", authDelegateHost, (short) 1 );
            }
            if ( !Settings.getInstance().setValue( "authDelegatePort", authDelegatePort ) ) {
                Settings.getInstance().addParameter( "authDelegatePort", authDelegatePort, (short) 2 );
            }
            // The sender verification cache is reconfigured right away with the new delegate
            // values, before the rest of the settings are written and saved.
            SenderVerificationCache.getInstance().configure( authDelegateHost, Integer.parseInt( authDelegatePort ), Integer.parseInt( authDelegateEncType ) );

            // --- Inbound SMTP ------------------------------------------------------------------------------------------------

            if ( !Settings.getInstance().setValue( "inboundSmtpBindingIP", inboundSmtpBindingIP ) ) {
                Settings.getInstance().addParameter( "inboundSmtpBindingIP", inboundSmtpBindingIP, (short) 1 );
            }

            if ( !Settings.getInstance().setValue( "inboundSmtpPort", inboundSmtpPort ) ) {
                Settings.getInstance().addParameter( "inboundSmtpPort", inboundSmtpPort, (short) 2 );
            }

            if ( !Settings.getInstance().setValue( "inboundSmtpPort2", inboundSmtpPort2 ) ) {
                Settings.getInstance().addParameter( "inboundSmtpPort2", inboundSmtpPort2, (short) 2 );
            }

            if ( !Settings.getInstance().setValue( "inboundSmtpPortSSL", inboundSmtpPortSSL ) ) {
                Settings.getInstance().addParameter( "inboundSmtpPortSSL", inboundSmtpPortSSL, (short) 2 );
            }

            if ( !Settings.getInstance().setValue( "useSmartHost", useSmartHost ) ) {
                Settings.getInstance().addParameter( "useSmartHost", useSmartHost, (short) 4 );
            }

            if ( !Settings.getInstance().setValue( "addHtmlLinkAsMimeAttachment", "" + addHtmlLinkAsMimeAttachment ) ) {
                Settings.getInstance().addParameter( "addHtmlLinkAsMimeAttachment", "" + addHtmlLinkAsMimeAttachment, (short) 4 );
            }

            if ( !Settings.getInstance().setValue( "inboundSmtpIsOpenRelay", "" + inboundSmtpIsOpenRelay ) ) {
                Settings.getInstance().addParameter( "inboundSmtpIsOpenRelay", "" + inboundSmtpIsOpenRelay, (short) 4 );
            }

            if ( !Settings.getInstance().setValue( "", "" + authEnabled ) ) {
                Settings.getInstance().addParameter( "", "" + authEnabled, (short) 4 );
            }

            if ( !Settings.getInstance().setValue( "", "" + smtpLevel ) ) {
                Settings.getInstance().addParameter( "", "" + smtpLevel, (short) 2 );
            }

            if ( !Settings.getInstance().setValue( "minEmailSizeForSmtp", minEmailSizeForSmtp ) ) {
                Settings.getInstance().addParameter( "minEmailSizeForSmtp", minEmailSizeForSmtp, (short) 1 );
            }

            if ( !Settings.getInstance().setValue( "XeamsIP", xeamsIP ) ) {
                Settings.getInstance().addParameter( "XeamsIP", xeamsIP, (short) 1 );
            }

            // Persists every value set above in one call. Only after that is the success attribute
            // set.
            Settings.getInstance().saveSettings();
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );

            int newTotalPort = Settings.getInstance().getIntOrDefault( "inboundSmtpPort", 0 )
                    + Settings.getInstance().getIntOrDefault( "inboundSmtpPort2", 0 )
                    + Settings.getInstance().getIntOrDefault( "inboundSmtpPortSSL", 0 );
            // Restarts only when the port sum changed. stopTimers is called first, then
            // stopTimersAndInit.
            if ( newTotalPort != oldTotalPort ) {
                MessageProcessor.getInstance().stopTimers();
                MessageProcessor.getInstance().stopTimersAndInit();
            }

        }
        catch ( ConfigException e ) {
            // A ConfigException from any set, add or save call stops the remaining writes. It is
            // logged and reported through an error attribute, and the page is still reloaded.
            Logger2.log( 40000, this, unnamed.L.m( "" ) + e.getMessage() );
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }
        // Reloads from Settings, so the view shows what was stored rather than what was submitted.
        loadSettings();
    }

    private void showQuickShare()
    {
        // Sets the title and breadcrumbs for the QuickShare page. These replace those set in
        // handleRequest when this handler is reached from there.
        setTitle( unnamed.L.m( "" ) );
        String[][] pages = {
                { "Home", unnamed.L.m( "" ) },
                { unnamed.L.m( "" ), response.encodeURL( unnamed.L.m( "" ) ) },
                { unnamed.L.m( "" ), unnamed.L.m( "" ) }
        };

        setBreadcrumbs( pages );

        // The marker is set when bit 512 is clear, which saveQuickShareSettings does when the
        // enable checkbox was submitted.
        request.setAttribute( unnamed.L.m( "" ), !BitUtils.hasLongBits( Settings.getInstance().getLongOrDefault( "flags", 0L ), 512L ) ? unnamed.L.m( "" ) : "" );
        request.setAttribute( unnamed.L.m( "" ), DataFolders.getInstance().getFolder( 3 ).getAbsolutePath() );
        // The retention days default to 15, the same default that saveQuickShareSettings uses for
        // bad input.
        request.setAttribute( unnamed.L.m( "" ), "" + Settings.getInstance().getIntOrDefault( "numDaysQuickShare", 15 ) );
        request.setAttribute( unnamed.L.m( "" ), Settings.getInstance().getValue( "maxSizeForQSReceiving", unnamed.L.m( "" ) ) );
        // A license status below 3 adds one more attribute to the page. saveQuickShareSettings
        // uses the same threshold to refuse changes.
        if ( new LicenseChecker().getLicenseStatus( true ) < 3 ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }
        // The listing is rebuilt on every call, so it reflects deletions and folder moves made
        // earlier in the same request.
        request.setAttribute( unnamed.L.m( "" ), listQuickShareFiles() );

        forward( unnamed.L.m( "" ) );
    }

    /**
     * Mirror of enableUser. An unknown name produces an error message that includes the submitted
     * name, and only an active folder is changed and saved.
     */
    private void disableUser()
    {
        String user = request.getParameter( unnamed.L.m( "" ) );
        ArchiveFolder ua = ArchiveRegistry.getInstance().findFolder( user );
        if ( ua == null ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) + user + unnamed.L.m( "" ) );
        }
        else if ( ua.isActive() )
        {
            ua.setActive( false );
            ArchiveRegistry.getInstance().save();
        }
        listUsers();
    }

    private void saveQuickShareSettings()
    {
        // If license is not appropriate then set disableQuickShare and
        // return setting
        if ( new LicenseChecker().getLicenseStatus( true ) < 3 ) {
            Settings.getInstance().adjustLong( 512L, true );
            Settings.getInstance().saveSettings();
            onSettingsChanged();
            showQuickShare();
            return;
        }

        // Now save quicksharing settings as well
        boolean disableQuickShare = (request.getParameter( unnamed.L.m( "" ) ) == null);
        String defaultPath = request.getParameter( unnamed.L.m( "" ) );
        // A missing or non-numeric day count becomes 15.
        int numDays = FileUtils2.parseIntOrDefault( request.getParameter( unnamed.L.m( "" ) ), 15 );
        String currentQSPath = DataFolders.getInstance().getFolder( 3 ).getAbsolutePath();
        long oldFlags = Settings.getInstance().getLongOrDefault( "flags", 0L );
        // Only bit 512 changes, and all other flag bits are kept. For example, oldFlags 768
        // (256+512) with QuickShare enabled becomes 256.
        long newFlags = 0;
        if ( disableQuickShare ) {
            newFlags = BitUtils.setLongBits( oldFlags, 512L );
        } else {
            newFlags = BitUtils.clearLongBits( oldFlags, 512L );
        }

        // See if user is attempting to relocate the quick share folder
        // In that case, we must move data from the old to new location and
        // delete old
        File currentQSFile = new File( currentQSPath );
        File newQSFile = new File( defaultPath );
        // File.equals compares abstract paths, so a move happens whenever the submitted path
        // differs from the current absolute path.
        if ( !currentQSFile.equals( newQSFile ) ) {
            // If the new directory cannot be created, the method returns before copying, deleting
            // or saving anything.
            if ( !newQSFile.exists() && !newQSFile.mkdirs() ) {
                request.setAttribute( "errorMsg", unnamed.L.m( "" ) );
                showQuickShare();
                return;
            }

            // Otherwise copy the QuickShare folder
            FileUtils.copyTree( currentQSFile, newQSFile, new ArrayList() );
            FileUtils.deleteRecursive( currentQSFile );
        }

        try {
            String errorMessage = null;
            String maxSize = request.getParameter( unnamed.L.m( "" ) );
            // A size that does not parse to a positive value is replaced with a fixed default and
            // reported, but the other settings are still saved.
            if ( FileUtils2.parseSize( maxSize ) <= 0 ) { // Must have some value
                maxSize = unnamed.L.m( "" );
                errorMessage = unnamed.L.m( "" );
            }
            // putParameter is used here instead of the setValue/addParameter pair used in
            // saveInboundSmtpSettings.
            Settings.getInstance().putParameter( "numDaysQuickShare", "" + numDays, (short) 2 );
            Settings.getInstance().putParameter( "qsPath", defaultPath, (short) 1 );
            Settings.getInstance().putParameter( "flags", "" + newFlags, (short) 2 );
            Settings.getInstance().putParameter( "maxSizeForQSReceiving", maxSize, (short) 1 );
            Settings.getInstance().saveSettings();

            // Only one of the two attributes is set: the success message or the size error.
            if ( errorMessage == null ) {
                request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
            } else {
                request.setAttribute( "errorMsg", errorMessage );
            }
        }
        catch ( ConfigException e ) {
            // A ConfigException is only logged here, and no message attribute is set for the view.
            Logger2.log( 40000, this, unnamed.L.m( "" ) + e.getMessage() );
        }

        showQuickShare();
    }

    /**
     * Saves Active Directory settings.
     */
    private void saveAdSettings()
    {
        // Missing text fields for ldapType, filter and attributes get defaults below. The other
        // fields are stored as received.
        String host = request.getParameter( "adHost" );
        String hd = request.getParameter( "adDomain" );
        String homeRoot = request.getParameter( "" );
        String memberof = request.getParameter( "adMemberOf" );
        String ldapType = request.getParameter( "ldapType" );
        String uoFilter = request.getParameter( "uofilter" );
        String unattr = request.getParameter( "unattr" );
        String rdnattr = request.getParameter( "rdnattr" );
        if ( ldapType == null ) {
            ldapType = unnamed.L.m( "" );
        }
        if ( uoFilter == null ) {
            uoFilter = "";
        }
        if ( unattr == null ) {
            unattr = "";
        }
        if ( rdnattr == null ) {
            rdnattr = "";
        }

        // Checkbox: present means enabled.
        boolean adEnabled = request.getParameter( unnamed.L.m( "" ) ) != null;

        try {
            // The domain is kept only for one particular LDAP type. For every other type an empty
            // domain is stored.
            if ( !ldapType.equals( unnamed.L.m( "" ) ) ) {
                hd = "";
            }
            Settings.getInstance().putParameter( "adDomain", hd, (short) 1 );
            Settings.getInstance().putParameter( "", homeRoot, (short) 1 );
            Settings.getInstance().putParameter( "adEnabled", "" + adEnabled, (short) 4 );
            Settings.getInstance().putParameter( "adHost", host, (short) 1 );
            Settings.getInstance().putParameter( "adMemberOf", memberof, (short) 1 );
            Settings.getInstance().putParameter( "ldapUOFilter", uoFilter, (short) 1 );
            Settings.getInstance().putParameter( "ldapUserRDNAttr", rdnattr, (short) 1 );
            Settings.getInstance().putParameter( "ldapUserNameAttr", unattr, (short) 1 );
            Settings.getInstance().putParameter( "ldapType", ldapType, (short) 1 );
            Settings.getInstance().saveSettings();
            // The settings are saved first. Then, for a license level below 3, an
            // HTML-attribute-escaped message is added.
            if ( LicenseState.getInstance().getLevel() < 3 ) {
                request.setAttribute( unnamed.L.m( "" ), TextEscaper.escapeHtmlAttribute( unnamed.L.m( "" ) ) );
            }
        }
        catch ( ConfigException e ) {
            Logger2.log( 40000, this, unnamed.L.m( "" ) + e.getMessage() );
            // On ConfigException the page shows an error attribute, and loadSettings below reloads
            // whatever Settings now holds.
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
        }
        loadSettings();
    }

    /**
     * Calls the base handler, sets the default title and breadcrumbs, then runs exactly one
     * handler chosen by the action parameter. A null or unknown action loads the settings page.
     * Each handler forwards on its own, and the method always returns true.
     */
    @Override
    public boolean handleRequest()
    {
        super.handleRequest();

        setTitle( unnamed.L.m( "" ) );
        String[][] pages = {
                { "Home", unnamed.L.m( "" ) },
                { unnamed.L.m( "" ), response.encodeURL( unnamed.L.m( "" ) ) },
                { unnamed.L.m( "" ), unnamed.L.m( "" ) }
        };

        setBreadcrumbs( pages );

        // Every branch below checks for null separately, so a missing action reaches only the
        // final else.
        String action = request.getParameter( unnamed.L.m( "" ) );

        if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            saveInboundSmtpSettings();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            saveAdSettings();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            loadAdHosts();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            listUsers();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            enableUser();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            disableUser();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            updatePublicFolders();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            showQuickShare();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            saveQuickShareSettings();
        } else if ( (action != null) && (action.equals( unnamed.L.m( "" ) )) ) {
            deleteQuickShareFile();
        } else {
            loadSettings();
        }
        return true;
    }

    private void updatePublicFolders()
    {
        String action = request.getParameter( "" );
        // The removal runs only when the parameter is present and ExtensionFilter reports that the
        // entry existed. The filter is saved only then.
        if ( (action != null) && (ExtensionFilter.getInstance().remove( action )) ) {
            request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
            ExtensionFilter.getInstance().save();
        }
        // The add step runs independently of the removal above, so one request can both remove and
        // add entries.
        if ( request.getParameter( unnamed.L.m( "" ) ) != null ) {
            String newPath = request.getParameter( unnamed.L.m( "" ) );
            if ( newPath == null ) {
                request.setAttribute( "errorMsg", unnamed.L.m( "" ) );
            } else {
                // isSafePublicFolderName sets its own errorMsg when it rejects the name, so no
                // message is needed here.
                if ( isSafePublicFolderName( newPath ) ) {
                    ExtensionFilter.getInstance().add( newPath, true );
                    ExtensionFilter.getInstance().save();
                    request.setAttribute( unnamed.L.m( "" ), unnamed.L.m( "" ) );
                }
            }
        }

        // The entry list passed to the view is read after any remove or add, so it reflects this
        // request's changes.
        request.setAttribute( unnamed.L.m( "" ), ExtensionFilter.getInstance().getEntries( true ) );
        forward( unnamed.L.m( "" ) );
    }

    /**
     * Returns true if the public folder is a correct view name for public
     * folders.
     * 
     * @param folderName
     *        the requested public folder name
     * @return
     *         true if the name is acceptable, false otherwise
     */
    private boolean isSafePublicFolderName( String folderName )
    {
        // Rejects any name that contains an angle bracket, before the prefix check runs.
        if ( (folderName.indexOf( '<' ) >= 0) || (folderName.indexOf( '>' ) >= 0) ) {
            request.setAttribute( "errorMsg", unnamed.L.m( "" ) );
            return false;
        }
        // Names must start with a fixed prefix. This check and the bracket check above are the
        // only rules applied.
        if ( !folderName.startsWith( unnamed.L.m( "" ) ) ) {
            request.setAttribute( "errorMsg", unnamed.L.m( "" ) );
            return false;
        }
        return true;
    }
}
