/*
 * Declares the server-side file operations a front end invokes for each HTTP request: listing
 * drives, roots and entries, resolving, renaming, compressing and archiving, thumbnails, MIME and
 * file types, settings, sharing and downloads. Every method except reset receives the
 * HttpServletRequest, and in buildLink it comes after a boolean flag. About half of the methods
 * declare UploadException, while the rest, such as canAccess, resolveFile and fetchChunk, declare
 * no checked exception.
 */
package com.velronia.ajaxfe.service;

import com.velronia.ajaxfe.client.ClientSettings;
import com.velronia.ajaxfe.client.FileDetails;
import com.velronia.ajaxfe.client.FileEntry;
import com.velronia.ajaxfe.client.FileInfo;
import com.velronia.ajaxfe.client.FileMetadata;
import com.velronia.ajaxfe.client.FilePermission;
import com.velronia.ajaxfe.client.JobStatus;
import com.velronia.ajaxfe.client.SelectionInfo;
import com.velronia.ajaxfe.client.ServerInfo2;
import com.velronia.ajaxfe.client.ShareOptions;
import com.velronia.ajaxfe.client.UploadException;
import com.velronia.ajaxfe.client.UploadSettings;
import com.velronia.ajaxfe.client.UploadStatus;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementations must report failures of the throwing methods as UploadException; the
 * non-throwing ones can only signal problems through their return values or unchecked exceptions.
 */
public interface FileService {

	/**
	 * mobileMsg is an array while desktopMsg is a single string.
	 */
	String buildLink( boolean flag, HttpServletRequest req, String path, String desktopMsg,
			String[] mobileMsg ) throws UploadException;

	ServerInfo2 currentProfile( HttpServletRequest req );

	String readSetting( HttpServletRequest req, String key, int id ) throws UploadException;

	boolean canAccess( HttpServletRequest req, String path, String inputFileName,
			String key, String tail );

	/**
	 * Returns a ClientSettings object rather than a boolean, unlike canAccess.
	 */
	ClientSettings checkPermission( HttpServletRequest req, String optionName, String userName, String path);

	String getThumbnail( HttpServletRequest req, String srcPath, String width, String height ) throws UploadException;

	String processRequest( HttpServletRequest req, String path, String name, String value ) throws UploadException;

	String uploadFiles( HttpServletRequest req, String localPath, String partitionId, String[] items ) throws UploadException;

	FileEntry[] listRoots( HttpServletRequest req, String file1, String remotePath ) throws UploadException;

	/**
	 * The only member that takes no request, so callers cannot tie it to a user or session.
	 */
	void reset();

	SelectionInfo getSelection( HttpServletRequest req, String target );

	/**
	 * Takes a JobStatus as input and returns a JobStatus.
	 */
	JobStatus updateItem( HttpServletRequest req, String btnName, String path, JobStatus inputData ) throws UploadException;

	String getMimeType( HttpServletRequest req, String path, String inputFileName, String defaultMimeType,
			String fileName );

	String getServerName( HttpServletRequest req ) throws UploadException;

	String renameEntry( HttpServletRequest req, String oldName, String oldPath, String inputFileName,
			String newPath ) throws UploadException;

	String getHomePath( HttpServletRequest req, String password ) throws UploadException;

	/**
	 * The only member that returns a java.io.File rather than a client-side type or a string.
	 */
	File resolveFile( HttpServletRequest req, String path, String inputFileName );

	String saveSetting( HttpServletRequest req, String username, String key, String[] value ) throws UploadException;

	String compressEntries( HttpServletRequest req, String path, String filter,
			String outputPath, String[] entries ) throws UploadException;

	FilePermission[] listDrives( HttpServletRequest req ) throws UploadException;

	/**
	 * Takes many display values (title, description, version, about text, server title, install
	 * path) alongside the path arguments.
	 */
	FileInfo openFileView( HttpServletRequest req, String path, String requestedPath, String[] shareKey,
			boolean usePasswordHash, int serverIndex, boolean profileEnabled, String title,
			String desc, String version, String aboutText, String serverTitle, String installPath,
			boolean googleAnalyticsEnabled );

	ShareOptions searchEntries( HttpServletRequest req, boolean deleteAfterDownload, String filterPath,
			String searchText,
String searchPath );

	void clearCache( HttpServletRequest req, String path, String filterPath, String remoteAddr );

	/**
	 * limit is passed as a String, not a number.
	 */
	FileDetails[] listEntries( HttpServletRequest req, String dirPath, String entryName, String limit )
			throws UploadException;

	/**
	 * Takes grouping and application key strings and an isPublicMode flag, and returns a String.
	 */
	String openFileUrl( HttpServletRequest req, String path, String requestedPath, String[] filterPath,
			boolean asThumbnail, int thumbnailWidth, boolean cacheResult, String strategy, String title,
			String groupTitle, String groupName, String groupKey, String appKey, 
			boolean isPublicMode ) throws UploadException;

	FileMetadata getSharedInfo( HttpServletRequest req, String name, String pwd, String methodName,
			boolean showError ) ;
	
	String getFileType( HttpServletRequest req, String path, String remoteAddr ) 
			throws UploadException;

	/**
	 * The only member that also receives the HttpServletResponse.
	 */
	UploadSettings handleDownload( HttpServletRequest req, HttpServletResponse resp );
	
	/**
	 * offset and length are longs, so positions beyond the int range can be requested.
	 */
	UploadStatus fetchChunk( HttpServletRequest req, String path, String shareId, String iv,
			String filterPath, long offset, long length );

	String buildArchive( HttpServletRequest req, String[] filterPath, String serverIp, String password,
			String[] params );
}
