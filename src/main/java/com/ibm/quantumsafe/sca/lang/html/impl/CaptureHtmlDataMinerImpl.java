package com.ibm.quantumsafe.sca.lang.html.impl;

import com.ibm.quantumsafe.sca.lang.html.DataMinerStatus;
import com.ibm.quantumsafe.sca.lang.html.HtmlDataMinerItem;
import com.ibm.quantumsafe.sca.lang.html.HtmlDataMinerStatistics;
import com.ibm.quantumsafe.sca.lang.html.WgetStatus;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ContentContainer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Performs a wget function: downloads an html page and recursively the html pages
 * it links to, saving them as supplemental files.
 *
 */
public class CaptureHtmlDataMinerImpl implements CoreConstants, IStandaloneTask {

	private static final String _PROTOCOL_TERMINATOR = "://";
	
	/**
	 * These are instance fields shared by every root and every recursion level, so a URL visited
	 * under one root is not fetched again under another.
	 */
	private final HtmlDataMinerStatistics hdms = new HtmlDataMinerStatistics();
	private final SortedSet<String> visited = new TreeSet<>();

	private static final Pattern urlPattern = Pattern.compile(
			"(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
					+ "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
					+ "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)",
			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);


	/*
	 * Matches href and src attribute values.
	 */
	static final Pattern hrefPattern = Pattern.compile("(href|src)=\"(.*?)\"");
	
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final String name = ROOT;
		OutputStream fileOutput = support.getNamedSupplementalFileOutputStream("target-path",
				name);
		// The parameter holds a comma-separated list of start URLs. Each start URL gets its own
		// protocol and host limit.
		String uris = support.getParameterValue(PARAMETER_PATH_FILTER);
		// Prime the pump and traverse from this base.
		for(String uri : uris.split(",")){
			ContentContainer<URL> ccProtocolHost = new ContentContainer<URL>(null);
			wGet(uri, fileOutput, hdms, 0, support, ccProtocolHost);
		}
		// Every fetched page of every root is written to this stream, so it is closed once, here.
		support.flushAndClose(fileOutput);

		// Statistics for all roots are saved once, after every root has been scanned.
		support.saveToNamedJson("target-json", hdms, name);

		return new TaskStatus();
	}

	/**
	 * Retrieve the html content specified by the supplied url and save it as a supplemental file.
	 * Collect statistics about the page and mine it for new hrefs to scan, following only those
	 * on the same protocol and host as the first url.
	 * @param urlOfFile - The url to be fetched.
	 * @param fileOutput - The stream the fetched content is also written to.
	 * @param hdms - Collection of statistical information about progress of the dataminer.
	 * @param depth - Recursion depth
	 * @param support - Task support used for file access.
	 * @param ccProtocolHost - Holds the first url, whose protocol and host limit the scan.
	 * @return the status of the fetch
	 */
	public WgetStatus wGet(String urlOfFile, final OutputStream fileOutput, 
			HtmlDataMinerStatistics hdms, int depth, ITaskSupport support, 
			ContentContainer<URL> ccProtocolHost) {

		// Only URLs containing "/1.52/" and none of the excluded segments are fetched. Skipped
		// URLs get no entry and count as Success.
		if(urlOfFile.contains("/cloud/") ||
		   urlOfFile.contains("/test/") ||
		   urlOfFile.contains("/applications/") ||
		   urlOfFile.contains("_api_ref/") ||
		   !urlOfFile.contains("/1.52/")){
			return WgetStatus.Success;
		}
		
		// The entry is added before fetching, so failed fetches still appear with a status.
		HtmlDataMinerItem hdmi = hdms.addEntry(urlOfFile);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		InputStream httpIn = null;

		OutputStream bufferedOut = null;
		WgetStatus closeStatus = WgetStatus.Success;
		try {
			URL url = new URL(urlOfFile);
			// The first URL that parses fixes the protocol and host that every later link must
			// match.
			if(ccProtocolHost.getValue() == null){
				ccProtocolHost.setValue(url);
			}
			String protocol = url.getProtocol();
			String host = url.getAuthority();
			// The directory is the path up to its last "/". For example, "/d/1.52/p.html" gives
			// "/d/1.52/".
			String path = url.getPath();

			//-- Create link to current file directory
			// Locate the directory of this URL.
			String currrent = StringUtils.substringBeforeLast(path, "/") + "/"; 
			// Only follow links on the root protocol and host.
			URL rootUrL = ccProtocolHost.getValue(); 
			if(!protocol.equals( rootUrL.getProtocol() ) || 
			   !host.equals( rootUrL.getAuthority() ) ){
				return WgetStatus.Success;
			}

			// Read the entire page
			httpIn = new BufferedInputStream(url.openStream());
			bufferedOut = new BufferedOutputStream(baos,
					1024);
			byte[] data = new byte[1024];
			boolean fileComplete = false;
			int count = 0;
			// Reads until read returns 0 or -1. The whole page is held in memory.
			while (!fileComplete) {
				count = httpIn.read(data, 0, 1024);
				if (count <= 0) {
					fileComplete = true;
				} else {
					bufferedOut.write(data, 0, count);

				}
			}
			bufferedOut.flush();
			String c14nUri = getC14nUri(support, protocol, host, currrent, urlOfFile);
			String c14nPath = StringUtils.substringAfter(c14nUri, _PROTOCOL_TERMINATOR);
			String content = baos.toString();
			// A page is saved only if its last segment has a dot and its normalized path stays
			// under the target folder.
			if(StringUtils.substringAfterLast(c14nPath, "/").contains(".") && isWithinTarget(c14nPath)){
				PrintWriter out = support.getNamedSupplementalPrintWriter("target-path", c14nPath);
				out.print(content);
				support.flushAndClose(out);
			}
			// Search the content for href and src attributes.
			Matcher matcher = hrefPattern.matcher(content);
			while (matcher.find()) {
				// The match starts at the attribute name, so href="a.html" becomes href=a.html
				// here. getC14nUri later strips the text up to the "=".
				int matchStart = matcher.start(1);

				int matchEnd = matcher.end();

				// now you have the offsets of a URL match
				String href1 = StringUtils.substring(content, matchStart, matchEnd);
				href1 = href1.trim();
				href1 = href1.replace("\"", "");
				// Only links containing ".html" anywhere, in any case, are followed.
				if(href1.toLowerCase().contains(".html")){
					// Canonicalize this href.
					String href2 = getC14nUri(support, protocol, host, currrent, href1);					
					// Remove any fragment or query.
					String href3;
					if (href2.contains("#")){
						href3 = StringUtils.substringBefore(href2, "#");
					}
					else if (href2.contains("?")){
						href3 = StringUtils.substringBefore(href2, "?");
					}
					else{
						href3 = href2;
					}
					// Ensure never to traverse the same route twice.
					if(!visited.contains(href3)){
						// Marking the link visited before recursing stops cycles between pages.
						visited.add(href3);
						
						hdmi.addUnusedUri("Active", href3);
						// Classify the link.
						if(href3.endsWith(".css")){
							hdmi.addActiveUri("unresolved.type", href3);							
						}
						else if (href3.equals("../")){
							hdmi.addActiveUri("unresolved.type", href3);
						}
						else{
							String lcHref = href3.toLowerCase();
							if(lcHref.endsWith(".htm") || lcHref.endsWith(".html")){
								if(href3.startsWith("../") || href3.startsWith("/")){
									URI url2 = getUri(protocol, host, currrent, href3);
									hdmi.addActiveUri("active-source", url2.toString());
								}
								else{
									hdmi.addActiveUri("active-source", href3);
								}
							}
							else{
								hdmi.addActiveUri("unresolved.type", href3);							
							}
						}
						CoreLogger.showStatus("Scanning Link", href3);
						// The recursive call's status is ignored. Only the visited set bounds the
						// recursion.
						wGet(href3, fileOutput, hdms, depth + 1, support, ccProtocolHost);
					}
				}
			}
			hdmi.setStatus(DataMinerStatus.SUCCESS);
		
		} catch (MalformedURLException | URISyntaxException e) {
			hdmi.setStatus(DataMinerStatus.MALFORMED);
			return WgetStatus.MalformedUrl;
		} catch (IOException e) {
			hdmi.setStatus(DataMinerStatus.EXCEPTION);
			return WgetStatus.IoException;
		}
		finally{
			try {
				// Runs on every exit, including early returns, and writes whatever was buffered to
				// the shared output, which execute closes. A failure here is returned only when
				// no other status or exception is pending.
				if(httpIn != null){
					httpIn.close();
				}
				fileOutput.write(baos.toByteArray());
				if(bufferedOut != null){
					bufferedOut.close();
				}
			} catch (IOException e) {
				closeStatus = WgetStatus.UnableToCloseOutputStream;
			}
			
		}
		return closeStatus;
	}

	// Build the canonical absolute URI for an href.
	private String getC14nUri(ITaskSupport support, String protocol, 
	String host, String currrent, String href) throws URISyntaxException, IOException {
		
		String href1;
		// Drops the text through the first "=", so "href=a.html" becomes "a.html".
		if(href.contains("=")){
			href1 = StringUtils.substringAfter(href, "=");
			href1 = href1.trim();
		}
		else{
			href1 = href;
		}
					
		String href2;
		if(href1.startsWith(protocol)){
			href2 = href1;
		}
		else if(href1.startsWith("/")){
			href2 = protocol + _PROTOCOL_TERMINATOR + host + href1;	
		}
		else{
			URI urlSub = getUri(protocol, host, currrent, href1);
			String fileSub = StringUtils.substringAfter(urlSub.toString(), _PROTOCOL_TERMINATOR);
			File f = support.getNamedSupplementalFile("target-path", fileSub);
			String pathSub = f.getCanonicalPath();
			href2 = protocol + _PROTOCOL_TERMINATOR + host + "/" + StringUtils.substringAfter(pathSub, host + "/");
			
		}
		return href2;
	}

	private URI getUri(String protocol, String host, String currrent, String href) throws URISyntaxException {
		String link;
		// Any href containing "://" is used unchanged.
		if(href.contains(_PROTOCOL_TERMINATOR)){
			link = href;
		}
		else{	
			StringBuffer sb = new StringBuffer();
			sb.append(protocol);
			sb.append(_PROTOCOL_TERMINATOR);
			// One leading "/" is dropped so the added "/" does not produce "//".
			appendWithoutLeadingSlash(host, sb);
			sb.append("/");		
			appendWithoutLeadingSlash( (currrent + href), sb);
			link = sb.toString();
		}
		
		// Throws URISyntaxException on invalid characters. wGet marks the page holding such a link
		// MALFORMED, as for a URL that does not parse.
		return new URI(link);
		
	}

	// A relative path stays below the target folder when it has no root and does not climb out of it.
	private static boolean isWithinTarget(String relativePath) {
		try {
			Path p = Paths.get(relativePath).normalize();
			// Rejects rooted paths and paths whose normalized form climbs out of the folder. For
			// example, "h/../../x" normalizes to "../x" and is rejected.
			return p.getRoot() == null && !p.isAbsolute() && !p.startsWith("..");
		} catch (InvalidPathException e) {
			// A path that cannot be parsed counts as outside the target.
			return false;
		}
	}

	private void appendWithoutLeadingSlash(String part, StringBuffer sb) {
		if(part.startsWith("/")){
			sb.append( StringUtils.substringAfter(part, "/") );
		}
		else{
			sb.append(part);
		}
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
