/*
 * Builds a "calls" graph that links the files a class was found in to the methods listed in the
 * knowledge base's "java" class/method summary. execute loads the knowledge base and walks every
 * class path in the catalog read from "source-path". For each method whose qualified name is in
 * the summary, it adds a cluster vertex for the class, a target vertex for the method and a point
 * vertex per full path, then saves the graph as GraphML and RDF. setProperties stamps the same
 * fixed attributes on every target and point vertex.
 */
package com.ibm.quantumsafe.sca.lang.jar.task.impl;

import com.turandot.common.crypto.CryptoKnowledgeBase;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ClassCatalog;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.constants.VertexProperty;
import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class GenerateJarModelImpl extends SSAGraphModelImpl implements CoreConstants, IStandaloneTask {

	public GenerateJarModelImpl() {
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {

		setLanguage(support.getParameterValue("parameter-language"));

		CryptoKnowledgeBase ckb = CryptoKnowledgeBase.getInstance();
		ckb.confirmLoad(support);

		SortedMap<String, SortedSet<String>> mapClassMethodSummary = ckb.getClassMethodSummary("java");

		Set<String> classSet = mapClassMethodSummary.keySet();

		ClassCatalog classCatalog = support.getOrCreateSupplementalJsonSource("source-path",
				ClassCatalog.class);

		Graph graph = support.getLocalGraph("calls");

		for (String path : classCatalog.getClassPaths()) {

			// Classes absent from the summary are skipped, which also keeps setMethods below from
			// being null.
			if (classSet.contains(path)) {

				SortedSet<String> setMethods = mapClassMethodSummary.get(path);

				SortedSet<String> fullPaths;
				// When no full paths are recorded, the task's own source path is used, so each
				// match still gets one point vertex.
				if (classCatalog.getClassProperties(path).getFullPath() != null) {
					fullPaths = classCatalog.getClassProperties(path).getFullPath();
				} else {
					fullPaths = new TreeSet<>();
					fullPaths.add(support.getSource().getFullPath());
				}

				for (MethodDeclaration md : classCatalog.getMethods(path)) {
					String name = md.getName();

					// Only the simple method name is joined, e.g. class "a.b.C" and method "m"
					// give "a.b.C.m". All overloads of m therefore share this key.
					String qname = path + "." + name;

					if (setMethods.contains(qname)) {

						Vertex vCluster = graph.findOrCreateVertex(OntClass.CLUSTER, path);
						vCluster.setProperty(VertexProperty.SOURCEFILEEXISTS, "true");

						for (String fullPath : fullPaths) {

							Vertex vTarget = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, qname);
							setProperties(support, vTarget, qname, fullPath);

							// Point names join file and method, e.g. "lib.jar--a.b.C.m". Each file
							// gets its own point, while every file uses the same target name for
							// that method.
							Vertex vPoint = graph.findOrCreateVertex(OntClass.TRANSFERPOINT, fullPath + "--" + qname);
							setProperties(support, vPoint, qname, fullPath);

							vCluster.addEdge(OntProperty.CONTAINS, vTarget);
							vPoint.addEdge(OntProperty.CALLS, vTarget);

						}
					}
				}
			}
		}

		support.saveToGraphmlAndRdf("target-graphml", "target-rdf", graph, ViewMode.FULL_NAME);

		return new TaskStatus();
	}

	/**
	 * Line count, start and end are fixed at zero and language at "jar"; the path property
	 * receives the qualified method name.
	 */
	private void setProperties(ITaskSupport support, Vertex vertex, String path, String fullPath) {
		vertex.setProperty(VertexProperty.PATH, path);
		vertex.setProperty(VertexProperty.SOURCEFILEEXISTS, "true");
		vertex.setProperty(VertexProperty.LINE_COUNT, 0);
		vertex.setProperty(VertexProperty.START, 0);
		vertex.setProperty(VertexProperty.END, 0);
		vertex.setProperty(VertexProperty.FILE, fullPath);
		vertex.setProperty(VertexProperty.LANGUAGE, "jar");
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}

}
