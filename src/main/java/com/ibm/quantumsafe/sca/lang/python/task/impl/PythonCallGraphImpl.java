/*
 * Builds a call graph from each parsed source file and writes it out once the last file has been
 * handled. For each file, execute finds identifiers that are parents of "parens" elements. It
 * resolves each name to a transfer-target vertex through the "call" graph and records in the
 * "calls" graph that the enclosing transfer target calls it. The file's ".js" resource vertex
 * contains that caller. On the last file, walkAndCopy copies each call root and everything
 * reachable from it into a fragment. Each fragment and the whole graph are then printed as RDF and
 * GraphML, and both graphs are removed.
 */
package com.ibm.quantumsafe.sca.lang.python.task.impl;

import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTCustomProcessor;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.enumeration.ViewMode;
import com.turandot.framework.graphml.GraphFilter;
import com.turandot.framework.graphml.GraphFilterDefault;
import com.turandot.framework.graphml.GraphmlUtils;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.vertex.Edge;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

/**
 * Build a graph to link to flow graph of this program.
 */

public class PythonCallGraphImpl implements IStandaloneTask, CoreConstants
{
    public PythonCallGraphImpl()
    {
    }

    /**
     * Execute the action of this IStandaloneTask
     */

    public TaskStatus execute(ITaskSupport support) throws Exception
    {
        // fullName is used in three ways: as the module vertex name, as the prefix for caller
        // names, and in the package prefix test below.
        final String fullName = support.getFileName();
        // Dots become slashes, so "pkg.mod" becomes "pkg/mod". This path names the ".js" resource
        // vertex.
        final String filePath = fullName.replace(".","/");
        final ASTDocument ast = new ASTDocument(support.getSource().getStream());
        final ASTList initialList = ast.getElementList();
        // The "call" graph is only read here, through findVertex, while all new vertices and edges
        // go into "calls".
        final Graph graph = support.getLocalGraph("call");
        final Graph graphCall = support.getLocalGraph("calls");
        // vModule can be null when no module vertex carries this name. In that case it never
        // matches setModules, so the package search below is used.
        final Vertex vModule = graph.findVertex(OntClass.MODULE, fullName);
        // The resource vertex is created for every file, even when the file holds no resolved
        // call.
        final Vertex vJs = graphCall.findOrCreateVertex(OntClass.EXTERNALRESOURCE,filePath+".js");

        // Keeps the "parens" elements and moves to their identifier parents, so each processed
        // element supplies a called name through its "text" attribute.
        initialList
                .retain( new String[]{"parens"} )
                .getParent( new String[]{"identifier"} )
                .process(new ASTCustomProcessor()
                {
                    @Override
                    public void process(ASTElement elem)
                    {
                      String nameMethod = elem.getAttribute("text");
                      // The target is looked up under the slashed path. For example, file
                      // "pkg.mod" calling "f" looks up "pkg/mod.f"; if that vertex is missing, the
                      // call is ignored.
                      Vertex vTarget = graph.findVertex(OntClass.TRANSFERTARGET,filePath +"."+ nameMethod);
                        if (vTarget == null) return;
                        Vertex vMethod = null;
                        // How the callee is resolved depends on how many modules contain the
                        // target. With none, no edge is made. With one, that module is used. With
                        // more, this file's module if it is one of them, else the first module whose
                        // package name prefixes this file's name is used.
                        Edge[] eModules = vTarget.getEdges(OntProperty.CONTAINED_BY, OntClass.MODULE);
                        if (eModules.length == 0)
                        {
                            // No module -- if internal function, no graph
                            vMethod = null;
                        }
                        else if (eModules.length == 1)
                        {
                            // linked to exactly 1 external module
                            Vertex vTargetModule = eModules[0].getTargetVertex();
                            vMethod = getTransferTarget(graphCall,nameMethod,vTargetModule);
                        }
                        else
                        {
                            Set<Vertex> setModules = new HashSet<>();
                            for (Edge e : eModules)
                                setModules.add(e.getTargetVertex());
                            // linked to more than one external module
                            if (!setModules.contains(vModule))
                            {
                                for (Edge e : eModules)
                                {
                                    Vertex vTargetModule = e.getTargetVertex();
                                    // A candidate module with no package edge ends the search with
                                    // no callee, even if a later module would have matched.
                                    Edge ePackage = vTargetModule.getFirstEdge(OntProperty.CONTAINED_BY,OntClass.PACKAGE);
                                    if (ePackage == null)
                                    {
                                        vMethod = null;
                                        break;
                                    }
                                    else
                                    {
                                        Vertex vPackage = ePackage.getTargetVertex();
                                        String namePackage = vPackage.getBaseName();
                                        // For example, package base name "pkg" matches file
                                        // "pkg.mod", and that module's target is used.
                                        if (fullName.startsWith(namePackage))
                                        {
                                            // Method of same name in a module within the same package
                                            vMethod = getTransferTarget(graphCall,nameMethod,vTargetModule);
                                            break;
                                        }
                                    }
                                }
                            }
                            else
                            {
                                // Exists in same file!
                                vMethod = getTransferTarget(graphCall,nameMethod,vModule);
                            }
                        }
                        // Edges are added only when a callee was resolved and the call sits inside
                        // a transfer-target. Calls made at the top level of a file are skipped.
                        if ((vMethod != null) && elem.hasAncestor(new String[] {"transfer-target"}))
                        {
                            // The caller is named with the dotted file name plus the nearest
                            // enclosing target, such as "pkg.mod.main".
                            String containingMethod = fullName +"."+ elem.getFirstAncestor(new String[] {"transfer-target"}).getAttribute("text");
                            Vertex vContainingMethod = graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET,containingMethod);
                            vJs.addEdge(OntProperty.CONTAINS,vContainingMethod);
                            vContainingMethod.addEdge(OntProperty.CALLS,vMethod);
                        }
                    }

                    public Vertex getTransferTarget(Graph graphCall,
                            String name, Vertex vTargetModule)
                    {
                        // Find-or-create reuses a single vertex per name, for example "util.f",
                        // across every call and every file.
                        return graphCall.findOrCreateVertex(OntClass.TRANSFERTARGET,vTargetModule.getBaseName()+"."+name);
                    }
                });

        if (support.isLastFile())
        {
            final GraphFilter filter = new GraphFilterDefault();

            filter.setViewMode(ViewMode.BASE_NAME);

            // Split off a graph for each call root

            for (final Vertex v : graphCall.getVertexList(OntClass.TRANSFERTARGET))
            {
                // Targets that no other target calls are treated as call roots (callers are also
                // contained by their ".js" resource), and each root gets a fragment named by its
                // base name.
                if (v.getEdgeList(OntProperty.CALLED_BY).isEmpty())
                {
                    final String baseName = v.getBaseName();
                    final Graph graphFragment = support.getLocalNamedGraph("call",baseName);

                    // Each root gets a new visited set, so calls reachable from more than one root
                    // are copied into each root's fragment.
                    walkAndCopy(v,graphFragment, new HashSet<Edge>());
                    final PrintWriter outRdfFragment = support.getNamedSupplementalPrintWriter("target-rdf-2",baseName);
                    final PrintWriter outGraphmlFragment = support.getNamedSupplementalPrintWriter("target-graphml-2",baseName);
                    graphFragment.toRDF(outRdfFragment);
                    GraphmlUtils.buildGraphmlForwardFromGraph(graphFragment, outGraphmlFragment, filter);
                }
            }
            final PrintWriter outRdf = support.getSupplementalPrintWriter("target-rdf-1");
            final PrintWriter outGraphml = support.getSupplementalPrintWriter("target-graphml-1");
            graphCall.toRDF(outRdf);
            GraphmlUtils.buildGraphmlForwardFromGraph(graphCall, outGraphml, filter);
            // The graphs are removed only after the full graph and every fragment have been
            // written.
            support.removeGraph(graph);
            support.removeGraph(graphCall);
        }
        return new TaskStatus();
    }

    /**
     * Copies v into graph and follows CALLS edges depth-first. Visited is keyed on edges, so a
     * cycle such as a→b→a ends once both edges have been seen.
     */
    private void walkAndCopy(Vertex v, Graph graph, HashSet<Edge> visited)
    {
        Vertex vImport = graph.importVertex(v, false);

        for (Edge e : v.getEdgeList(OntProperty.CALLS))
        {
            if (!visited.contains(e))
            {
                visited.add(e);
                Vertex vTarget = e.getTargetVertex();

                vImport.addEdge(OntProperty.CALLS, graph.importVertex(vTarget, false));
                walkAndCopy(vTarget,graph,visited);
            }
        }
    }

    /**
     * This action should be run for each input
     */

    public boolean isRunOnce()
    {
        return false;
    }

    public boolean isAlwaysExecute()
    {
        return false;
    }
}
