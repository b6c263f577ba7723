/*
 * Turns grouped crypto findings and per-language code metrics into one report per file type and
 * writes all of them as formatted JSON. For each file type it adds up file-level metrics into the
 * dashboard and adds one flat finding per crypto info entry. It also tallies instances, files and
 * libraries and records the finding count as the crypto call total. A second pass checks that the
 * library and file tallies agree with the number of findings.
 */
package com.ibm.quantumsafe.sca.reporting.task.impl;

import com.ibm.quantumsafe.sca.reporting.response.CryptoDashboard;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFinding_Children_Children_CryptoInfo_CryptoProperties;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children_CryptoInfo;
import com.ibm.quantumsafe.sca.reporting.response.CryptoReport;
import com.ibm.quantumsafe.sca.reporting.response.CryptoReport_Findings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoReports;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ContentContainer;
import com.turandot.framework.utilities.analysis.Metrics;
import com.turandot.framework.utilities.analysis.MetricsCollection;
import com.turandot.framework.utilities.analysis.MetricsItem;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Build dashboard from Findings
 */
public class BuildDashboardFromFindings implements CoreConstants, IStandaloneTask
{
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception 
	{
		// Both inputs are read by configured key: findings grouped by file type, and metrics
		// grouped by language.
		CryptoFindings cryptoFindings = support.getOrCreateSupplementalJsonSource("source-path", CryptoFindings.class);
		MetricsCollection metricsCollection = support.getOrCreateSupplementalJsonSource("source-json", MetricsCollection.class);
		
		CryptoReports cryptoReports = new CryptoReports();
		
		if (cryptoFindings.getChildren()!=null)
			for (CryptoFindings_Children findings:cryptoFindings.getChildren()) 
			{
				String language = findings.getFile_type();
				// Counts the findings for this file type. It supplies each finding's id, starting
				// at 0, and at the end the crypto call total.
				ContentContainer<Integer> ccFindings = new ContentContainer<Integer>(0);
				ccFindings.setValue(0);

				CryptoReport cryptoReport = cryptoReports.addReport();			
				cryptoReport.setFile_type(language);
				
				CryptoDashboard cryptoDashboard = cryptoReport.getStatistics();
				cryptoDashboard.setCrypto_vulnerabilities(0);

				// Use metrics for "file-level" info
				Metrics metrics = metricsCollection.findOrCreateMetrics(language);
				Set<String> filesInMetrics = metrics.getFiles();
				// Each file in the metrics adds its lines, defined methods, method calls and
				// unique calls, and raises files_scanned by one.
				for (String fileName:filesInMetrics)
				{
					MetricsItem mi = metrics.getMetricsItem(fileName);
					// Information from metrics
					cryptoDashboard.incrementLines_scanned(mi.getTotalLinesOfCode());
					cryptoDashboard.incrementFiles_scanned();
					cryptoDashboard.incrementMethods_scanned(mi.getMethodDefined());
					cryptoDashboard.incrementFunction_calls(mi.getMethodCalls());
					cryptoDashboard.incrementExternal_functions(mi.getUniqueMethodCalls());
				}

				List<CryptoFindings_Children_Children> findingsChildren = findings.getChildren();
                if (findingsChildren!=null)
				        for (CryptoFindings_Children_Children child:findingsChildren) 	{
					        List<CryptoFindings_Children_Children_CryptoInfo> crypto_info = child.getCrypto_info();
					        if (crypto_info!=null)
							for (CryptoFindings_Children_Children_CryptoInfo info:crypto_info) {
								
								// The library and asset type are read without a null check, so
								// each crypto info must carry properties.
								CryptoFinding_Children_Children_CryptoInfo_CryptoProperties crypto_properties = info.getCrypto_properties();
								
								String library = crypto_properties.getLibrary();
							String assetType = crypto_properties.getAssetType();
							String fileName = info.getFile_path();
						
							String vertexPath = info.getTitle();
						Integer callLine = info.getCall_line();
						
						// Update Dashboard
						CryptoReport_Findings cryptoReport_Finding = cryptoReport.addFindings();
						cryptoReport_Finding.setFunction_Name(vertexPath);
						cryptoReport_Finding.setAsset_Type(assetType);
						cryptoReport_Finding.setLibrary(library);
						cryptoReport_Finding.setParent(fileName+":"+callLine);
						cryptoReport_Finding.setLocation(fileName);
						cryptoReport_Finding.setId(Integer.toString(ccFindings.getCount()));
						ccFindings.increment();
								// These three frequency tallies are summed in the check below;
								// each finding increments files and libraries once.
								cryptoDashboard.incrementInstances(vertexPath);
								cryptoDashboard.incrementFiles(fileName);

								cryptoDashboard.incrementLibraries(library);
							 
							}
							
						}
						 // Runs after every child is processed, so the total equals the number of
						 // findings added for this file type.
						 cryptoDashboard.setCryptoCalls_calls(ccFindings.getCount());
			}
		
		// For each report, the summed library and file frequencies must equal each other and the
		// finding count. A mismatch is shown as an error and the report is skipped for further
		// checks, but it is still written out.
		for (CryptoReport child:cryptoReports.getChildren())
		{
			String language=child.getFile_type();
			
			CryptoDashboard cdb = child.getStatistics();
			
			int countLibraries=sumFrequency(cdb.getLibraries());
			int countFiles=sumFrequency(cdb.getFiles());
			int countFindings=child.getFindings().size();
			
			if (countLibraries!=countFiles)
			{
				support.showError("Mismatch Libraries/Files "+language, countLibraries+"/"+countFiles);
				continue;
			}
			
			if (countFindings!=countFiles)
			{
				support.showError("Mismatch Libraries/Files "+language, countFindings+"/"+countFiles);
				continue;
			}
		}
	
		// Write out reports
		PrintWriter outSummry = support.getSupplementalPrintWriter("target-path");
		outSummry.print(GsonHelper.toJsonFormatted(cryptoReports));
		support.flushAndClose(outSummry);
		
		return new TaskStatus();
	}
	
	/**
	 * Adds up all frequency values, for example {"libA":2,"libB":3} gives 5; an empty map gives 0.
	 */
	private int sumFrequency(Map<String, Integer> map) {
		
		ContentContainer<Integer> ccCount = new ContentContainer<Integer>(0);

		for (String key:map.keySet())
		{
			ccCount.increment(map.get(key).intValue());
		}
	return ccCount.getCount();
	}
	
	@Override
	public boolean isRunOnce() {
		return true;
	}
	
	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
	
}
