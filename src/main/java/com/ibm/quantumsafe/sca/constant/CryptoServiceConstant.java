/*
 * Shared string constants for the crypto scan service: configuration key names, scan status
 * values, user-facing error messages and log message prefixes. Implementing or importing the
 * interface exposes them unqualified.
 */
package com.ibm.quantumsafe.sca.constant;

public interface CryptoServiceConstant  {

	
	public static final String FILE_SYSTEM = "filesystem";
	public static final String FILE = "file";
	
	/**
	 * Status values differ in case and form: DONE and FAILED are upper case, while IN_PROGRESS is
	 * "In Progress" with a space, so comparisons must use the exact constant.
	 */
	public static final String DONE = "DONE";
	public static final String IN_PROGRESS = "In Progress";
	
	public static final String FAILED = "FAILED";
	
	/**
	 * These hold dotted key names, not paths; the path or value is whatever those keys map to.
	 */
	public static final String CRYPTO_ROOT_DETAILS = "parameter.crypto.root";
	public static final String PROJECT_ROOT_DIR = "project.root";
	public static final String JAVA_CRYPTO_JSON_PATH = "java.catalog.json.path";
	public static final String JAVA_SOURCE_CLASS_CATALOG_JSON = "java.source.class.catalog.json";
	public static final String SCA_ERROR_LOG_PATH = "sca.error.log.file";
	public static final String SCA_RUN_LOG_PATH = "sca.run.log.file";
	/**
	 * "F" is the file-scan code named in VALID_SCAN_TYPE; the "P" project code that message also
	 * lists has no constant here.
	 */
	public static final String FILE_SCAN_TYPE = "F";
	
	public static final String STATUS_RECORD_NOT_FOUND = "No Scan Status record found for the given id.";
	public static final String SCAN_HISTORY_NOT_FOUND = "Requested Data Not Found For The Provided Id.";
	
	/**
	 * Messages ending in " : " or ": " are prefixes, and the offending path, type or parameter is
	 * appended after them.
	 */
	public static final String DIRECTORY_NOT_FOUND= "Invalid Directory Path : ";
	public static final String FILE_NOT_FOUND= "Invalid File Path : ";
	public static final String INVALID_SCAN_TYPE= "Invalid Scan Type : ";
	public static final String VALID_SCAN_TYPE= "Valid Values are 'P -> Project Scan' or 'F -> File Scan'.";
	public static final String INVALID_PARAMETER= "Invalid Parameter : ";
	
	public static final String EXCEPTION_MSG= "Exception while running file scan. Please see logs for more details.";
	public static final String UPLOAD_FAILED_MSG= "Failed to upload folder/file. : ";
	
	public static final String SUMMARY_DIR = "summary.dir";
	public static final String CBOM_DIR = "cbom.dir";
	public static final String SUMMARY_REPORT_DIR = "summary.report.dir";
	
	/**
	 * FILE_SCAN holds the same value as FILE.
	 */
	public static final String FILE_SCAN = "file";
	public static final String PACKAGE_SCAN = "package";
	
	/**
	 * RESULT holds "package", the same as PACKAGE_SCAN, and CBOM holds "status", the same as
	 * STATUS, so these pairs cannot be told apart by value.
	 */
	public static final String STATUS = "status";
	public static final String RESULT = "package";
	public static final String CBOM = "status";
	public static final String DOT=".";
	public static final String FOR_UUID="For ID -> ";
	
	//Logger info constants
	public static final String TRACK_SCAN_REQUESTED = "Crypto-Scanner : Track request for the scan status initiated for the scan ID ";
	/**
	 * Each of these ends with "ID " so a scan id can be appended directly; MODULE_SCAN_EXCEPTION
	 * ends with ". " for following detail instead.
	 */
	public static final String TRACK_SCAN_REQUEST_FAILED = "Crypto-Scanner : Track request for the scan status returned 'FAILED' status for ID ";
	public static final String TRACK_SCAN_REQUEST_COMPLETED = "Crypto-Scanner : Track request for the scan status returned 'DONE' status for ID ";
	public static final String TRACK_SCAN_REQUEST_EXCEPTION = "Crypto-Scanner : Track request for the scan status returned 'EXCEPTION' for ID ";
	public static final String MODULE_SCAN_REQUESTED = "Crypto-Scanner: Scan initiated for module initiated with scan ID ";
	public static final String MODULE_SCAN_COMPLETED = "Crypto-Scanner: Scanning for module/project completed for the scan ID ";
	public static final String MODULE_SCAN_EXCEPTION = "Crypto-Scanner: Scanning for module/project failed with exception. ";
	
	public static final String STATIC_SCAN_INITIATED = "Crypto-Scanner : Static Code Analyis Initiated.";
	
	public static final String LIST_FINDINGS_REQUESTED ="Crypto-Scanner: List Findings request Initiated.";
	public static final String LIST_FINDINGS_COMPLETED ="Crypto-Scanner: List Findings request Completed.";
	
	public static final String RETRIEVE_CBOM_REQUESTED ="Crypto-Scanner: Retrieve CBOM request Initiated.";
	public static final String RETRIEVE_CBOM_COMPLETED ="Crypto-Scanner: Retrieve CBOM request Completed.";
	/**
	 * Ends in a colon, for the error text to follow.
	 */
	public static final String RETRIEVE_CBOM_ERROR ="Crypto-Scanner: Retrieve CBOM request failed with Error :";
	
	public static final String SIGN_AT_THE_RATE ="@";
	
}
