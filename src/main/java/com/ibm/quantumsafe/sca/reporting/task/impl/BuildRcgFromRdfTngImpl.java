/*
 * Builds a JSON call graph from the logic-model graph: one scope per transfer-target vertex, with
 * parameters from its first caller, its location, and one call per transfer point reachable along
 * sequence edges. Arguments come from getValues, which walks selected forward edges down to value
 * vertices and strips double quotes from the collected text. Only calls whose target resolves get
 * a source, location and arguments. The finished QsFunctions tree is written twice, first to the
 * task writer and then to the "target-external" supplemental writer.
 */
package com.ibm.quantumsafe.sca.reporting.task.impl;

import com.ibm.quantumsafe.sca.reporting.qs.QsArguements;
import com.ibm.quantumsafe.sca.reporting.qs.QsCall;
import com.ibm.quantumsafe.sca.reporting.qs.QsFunctions;
import com.ibm.quantumsafe.sca.reporting.qs.QsLocation;
import com.ibm.quantumsafe.sca.reporting.qs.QsParameter;
import com.ibm.quantumsafe.sca.reporting.qs.QsScope;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;
import com.turandot.framework.gson.GsonHelper;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.StringUtilities;
import com.turandot.framework.vertex.Edge;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("restriction")
public class BuildRcgFromRdfTngImpl extends SSAGraphModelImpl implements IStandaloneTask
{
	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception
	{
		// getValues may set VALUE properties on vertices of this graph during the loop, so later
		// walks see those values.
		Graph graph = support.getOrCreateSupplementalGraph("source-path", "logic-model");
		
		PrintWriter outJson = support.getPrintWriter();
		
		QsFunctions rcg = new QsFunctions();
		
		for (Vertex v : graph.getVertexList(OntClass.TRANSFERTARGET))
		{
			String methodPath = v.getProperty(VertexProperty.PATH);
			
			// The id comes from the base name through the same getFunctionId used for call
			// targets, so each call's target equals the id of the callee's scope.
			String id = getFunctionId(v.getBaseName());
			QsScope scope = rcg.addScope(id, methodPath);
			
			// Paramters
			for (Edge eTP : v.getEdges(OntProperty.CALLED_BY, OntClass.TRANSFERPOINT))
			{
				// A receiver variable that calls the first caller transfer point becomes a leading
				// parameter with index -1 and only a type.
				Vertex vInstance = eTP.getTargetVertex().getFirstVertex(OntProperty.CALLED_BY, OntClass.VARIABLE);
				if (vInstance != null)
				{
					String type = vInstance.getProperty(VertexProperty.TYPE);
					QsParameter parameter = scope.addParameter();
					parameter.setIndex(-1);
					parameter.setType(type);
				}
				
				Vertex vTP = eTP.getTargetVertex();
				for (Edge e : vTP.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD))
				{
					Vertex vPayload = e.getTargetVertex();
					if (vPayload != null)
					{
						// The first vertex the payload USES gives the parameter name and type.
						// Payloads that use nothing are skipped.
						Vertex vParameter = vPayload.getFirstVertex(OntProperty.USES);
						if (vParameter != null)
						{
							QsParameter parameter = scope.addParameter();
							parameter.setName(vParameter.getProperty(VertexProperty.NAME));
							parameter.setType(vParameter.getProperty(VertexProperty.TYPE));
						}
					}
				}
				
				// Which caller is used depends on the order from getEdges. A target that is never
				// called has an empty parameter list.
				break; // take just the first one
			}
			
			// Location
			scope.setLocation(buildLocation(v));
			
			// Calls
			for (Vertex vCall : getContainedCalls(v))
			{
				// addCall runs before the target check, so an unresolved transfer point still
				// leaves an entry in the scope with no target, source, location or arguments.
				QsCall qsCall = scope.addCall();
				
				// The calls come from a HashSet, so their order in the output follows hash
				// iteration, not their order in the sequence.
				Vertex vTarget = vCall.getFirstVertex(OntProperty.CALLS, OntClass.TRANSFERTARGET);
				if (vTarget != null)
				{
					String idCall = getFunctionId(vTarget.getBaseName());
					qsCall.setTarget(idCall);
					qsCall.setSource(id);
					qsCall.setLocation(buildLocation(vCall));
					
					for (Edge e : vCall.getEdges(OntProperty.CONTAINS, OntClass.PAYLOAD))
					{
						Vertex vPayload = e.getTargetVertex();
						if (vPayload != null)
						{
							Vertex vParameter = vPayload.getFirstVertex(OntProperty.USES);
							if (vParameter != null)
							{
								QsArguements arguements = qsCall.addArguements();
								// Each payload with a used vertex adds one argument entry holding
								// every value that vertex can resolve to.
								arguements.setValues(getValues(vParameter, support));
							}
						}
					}
				}
				else
				{
					support.showError("TransferTarget expected", vCall.getName());
				}
			}
		}
		
		outJson.print(GsonHelper.toJsonFormatted(rcg));
		support.flushAndClose(outJson);
		
		// write to supplemental external
		outJson = support.getSupplementalExternalPrintWriter("target-external");
		// The same tree is serialized again for the supplemental external target and flushed.
		outJson.print(GsonHelper.toJsonFormatted(rcg));
		outJson.flush();

		return new TaskStatus();
	}
	
	/**
	 * Returns the sorted, unique values reachable from v. When none are found, it returns v's
	 * NAME, or its base name if NAME is null, so the result is never empty.
	 */
	private SortedSet<String> getValues(Vertex v, ITaskSupport support)
	{
		SortedSet<String> values = new TreeSet<String>();
		walkAndCaptureValue(v, values, new HashSet<Edge>(), support);
		
		if (values.isEmpty())
		{
			if (v.getProperty(VertexProperty.NAME) != null)
			{
				values.add(v.getProperty(VertexProperty.NAME));
			}
			else
			{
				values.add(v.getBaseName());
			}
		}
		
		return values;
	}
	
	/**
	 * A VALUE vertex is a leaf and adds its text. Any other vertex recurses only along the forward
	 * edges the switch accepts, some of them only between particular source and target classes.
	 * Unlisted edge types are ignored.
	 */
	private void walkAndCaptureValue(Vertex v, SortedSet<String> values, HashSet<Edge> visited, ITaskSupport support)
	{
		if (v.getType() == OntClass.VALUE)
		{
			String value = v.getProperty(VertexProperty.VALUE);
			if (value != null)
			{
				// Values pass through removeDoubleQuotes, so a quoted literal is collected without
				// its double quotes.
				values.add(StringUtilities.removeDoubleQuotes(value));
			}
			else
			{
				String baseName = v.getBaseName();
				// This mutates the shared graph, so later walks see the base name, quotes kept, as
				// VALUE.
				v.setProperty(VertexProperty.VALUE, baseName); // incomplete value verx
				values.add(StringUtilities.removeDoubleQuotes(baseName));
			}
		}
		else
		{
			for (Edge e : v.getForwardEdges())
			{
				Vertex vTarget = e.getTargetVertex();
				if (vTarget.getBaseName().equals("java.lang.String.getBytes"))
				{
					getClassCatalog().getMethod(vTarget.getBaseName(), support);
				}
				
				OntProperty edgeType = e.getEdgeType();
				switch (edgeType)
				{
					case OVERWRITES:
					{
						walkAndCaptureValues(values, visited, e, support);
						break;
					}
					case USES:
					{
						if (v.getType() == OntClass.PAYLOAD)
						{
							walkAndCaptureValues(values, visited, e, support);
						}
						break;
					}
					case CONTAINS:
					{
						if (v.getType() == OntClass.TRANSFERPOINT && vTarget.getType() == OntClass.PAYLOAD)
						{
							walkAndCaptureValues(values, visited, e, support);
						}
						else if (v.getType() == OntClass.COMPUTATIONALDIRECTIVE && vTarget.getType() == OntClass.TRANSFERPOINT)
						{
							walkAndCaptureValues(values, visited, e, support);
						}
						break;
					}
					case CALLS:
					{
						if (v.getType() == OntClass.COMPUTATIONALDIRECTIVE && vTarget.getType() == OntClass.TRANSFERPOINT)
						{
							walkAndCaptureValues(values, visited, e, support);
						}
						else if (v.getType() == OntClass.TRANSFERPOINT && vTarget.getType() == OntClass.TRANSFERTARGET)
						{
							walkAndCaptureValues(values, visited, e, support);
						}
						break;
					}
					case CALCULATES:
					{
						if (v.getType() == OntClass.VARIABLE && vTarget.getType() == OntClass.COMPUTATIONALDIRECTIVE)
						{
							walkAndCaptureValues(values, visited, e, support);
						}
						break;
					}
					case PRODUCES:
					{
						walkAndCaptureValues(values, visited, e, support);
						break;
					}
				}
			}
		}
	}
	
	private void walkAndCaptureValues(SortedSet<String> values, HashSet<Edge> visited, Edge e, ITaskSupport support)
	{
		// Only edges are tracked, so each edge is followed once per getValues call and cycles end.
		// A vertex reached along two distinct edges is visited twice, with duplicate values merged
		// by the set.
		if (visited.contains(e) == false)
		{
			visited.add(e);
			walkAndCaptureValue(e.getTargetVertex(), values, visited, support);
		}
	}

	private QsLocation buildLocation(Vertex v)
	{
		QsLocation location = new QsLocation();
		
		location.setLine(v.getIntegerProperty(VertexProperty.LINE_COUNT));
		location.setStart(v.getIntegerProperty(VertexProperty.START));
		location.setEnd(v.getIntegerProperty(VertexProperty.END));
		location.setFile(v.getProperty(VertexProperty.FILE));
		
		return location;
	}
	
	private Set<Vertex> getContainedCalls(Vertex v)
	{
		Set<Vertex> result = new HashSet<Vertex>();
		HashSet<Edge> visited = new HashSet<Edge>();
		walkAndCaptureCalls(v, result, visited);
		return result;
	}
	
	private void walkAndCaptureCalls(Vertex v, Set<Vertex> result, HashSet<Edge> visited)
	{
		// Marking edges as visited stops loops in the sequence, and the result set keeps a
		// transfer point reached by several paths only once.
		if (v.getType() == OntClass.TRANSFERPOINT)
		{
			result.add(v);
		}
		
		// CALLS edges are not followed: a callee's transfer points belong to the callee's own scope.
		for (Edge e : v.getEdgeList(OntProperty.NEXT_IN_SEQUENCE, OntProperty.NEXT_IN_SEQUENCE_IF_TRUE, OntProperty.NEXT_IN_SEQUENCE_IF_FALSE))
		{
			if (visited.contains(e) == false)
			{
				visited.add(e);
				
				walkAndCaptureCalls(e.getTargetVertex(), result, visited);
			}
		}
	}
	
	private String getFunctionId(String methodPath)
	{
		// Lowercases the name and maps dots and hyphens to underscores, so "Foo.Bar-x" gives
		// "fid_foo_bar_x". Names differing only in case, or only in dot versus hyphen, collide on
		// one id.
		return "fid_" + methodPath.toLowerCase().replace(".", "_").replace("-", "_");
	}
	
	@Override
	public boolean isRunOnce()
	{
		return false;
	}
	
	@Override
	public boolean isAlwaysExecute()
	{
		return false;
	}
}
