/*
 * Renders the decision table built from a crypto-findings JSON file as an HTML bordered table.
 * Columns are every decision variable followed by every outcome variable, each row is one decision
 * row, and each cell is placed by its variable's position, with empty cells filled by a
 * non-breaking space.
 */
package com.ibm.quantumsafe.sca.reporting.task.impl;

import com.ibm.quantumsafe.sca.reporting.qs.CryptoDecision;
import com.ibm.quantumsafe.sca.reporting.qs.CryptoDecisionRow;
import com.ibm.quantumsafe.sca.reporting.qs.CryptoDecisionTable;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.DebugLevel;
import com.turandot.framework.html.HtmlBorderedTable;
import com.turandot.framework.html.HtmlHelper;
import com.turandot.framework.html.HtmlRoot;
import com.turandot.framework.html.HtmlRow;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.rules.CryptoOutcome;
import com.turandot.framework.standalone.IStandaloneTask;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class CryptoMessageAnalyzerImpl implements CoreConstants, IStandaloneTask {


	
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		
		

		CryptoFindings response = support.getOrCreateSupplementalJsonSource("source-path", CryptoFindings.class);
		
		CryptoDecisionTable decisionTable = new CryptoDecisionTable(response, DebugLevel.DEFAULT);

		PrintWriter out = support.getPrintWriter();

		HtmlRoot html = HtmlHelper.getRoot("Crypto Decision Table for " + support.getParameterValue("source-path"), out);

		// Copied into lists so indexOf gives each variable a fixed column; the title order below
		// matches.
		List<String> decisionVariables = new ArrayList<String>(decisionTable.getDecisionVariables());
		List<String> outcomeVariables = new ArrayList<String>(decisionTable.getOutcomeVariables());

		List<String> titles = new ArrayList<String>();
		for (String s : decisionVariables) {
			titles.add("decision:" + s);
		}
		for (String s : outcomeVariables) {
			titles.add("outcome:" + s);
		}
		HtmlBorderedTable table = html.addTable(titles); 
		
		for ( CryptoDecisionRow decisionRow : decisionTable.getDecisionRows()  ) {
			
			SortedMap<Integer, String> tableContent = new TreeMap<Integer, String>();
			
			for ( CryptoDecision decision : decisionRow.getDecisions() ) {
				// A variable missing from the list yields key -1, which the fill loop below never
				// reads.
				int decisionPosition = decisionVariables.indexOf(decision.getVariable());
				String decisionText = decision.getText();
				tableContent.put(decisionPosition, decisionText);
			}
			
			for ( CryptoOutcome outcome : decisionRow.getOutcomes() ) {
				String variable = outcome.getVariable();
				int outcomeOffset = outcomeVariables.indexOf( variable );
				// Outcome columns follow the decision columns, e.g. with 3 decision variables,
				// outcome index 1 lands in column 4.
				int outcomePosition = outcomeOffset + decisionVariables.size();
				String outcomeText = outcome.getText();
				tableContent.put(outcomePosition, outcomeText);
			}
			
			HtmlRow row = table.addRow();
			int tableWidth = decisionVariables.size() + outcomeVariables.size();
			// Every column is written, so all rows have the same width as the title row.
			for ( int p=0; p<tableWidth; p++ ) {
				if ( !tableContent.containsKey(p) ) {
					row.addCell().addContent("&nbsp;" );
				} else {
					row.addCell().addContent( tableContent.get(p) );
				}
			}
			
			
		}
		

		
		
		html.print();

		// The page is printed into the writer before it is flushed and closed.
		support.flushAndClose(out);

		return new TaskStatus();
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
