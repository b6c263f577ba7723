package com.ibm.quantumsafe.sca.lang.cpp.task.impl;

import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTCustomProcessor;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.config.TreeResolverConfig;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.enumeration.DisplayType;
import com.turandot.framework.graphml.GraphFilter;
import com.turandot.framework.graphml.GraphFilterDefault;
import com.turandot.framework.graphml.GraphmlUtils;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.metrics.TransitionalConstants;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.TimingUtilities;
import com.turandot.framework.utilities.analysis.MetricsCollection;
import com.turandot.framework.utilities.analysis.MetricsItem;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

public class CppStructureImpl extends SSAGraphModelImpl implements IStandaloneTask,TransitionalConstants  {

	final TreeResolverConfig trc  = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		final String fileName = support.getFileName();

		TimingUtilities tu = new TimingUtilities(false);
		final Graph graph  = support.getLocalGraph("calls");
		
		// tune the AST to support translation
		ASTDocument ast = new ASTDocument(support.getSource().getStream());
		tu.printElapsedTime("AST Load");
		
		// drop directives, comments and whitespace
		ast.getElementList().retain("directive","comment", "blank-character", "tab").detachFromParent();

		
		// resolve type and name specifiers in a class member context
		ast.getElementList().retain("class-member").groupOperators().process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				String name;
				String type;
				// If the resolved text is std :: string, name becomes std::string and type takes
				// the last child's text. Foo :: Bar becomes Foo.Bar for both name and type.
				if (elem.hasChild() && elem.getFirstChild().testAttribute("text","std")) {
					// std::type
					name = elem.resolveBinaryTree(trc).replace(" ", "");
					type = elem.getLastChild().getAttribute("text");
				} else {
					// name::type or simple name
					name = elem.resolveBinaryTree(trc).replace(" :: ", ".");
					type = name;
				}
				elem.setAttribute("text", name);
				elem.setAttribute("type", type);
				elem.removeChildElements();
				elem.renameElement("identifier");
			}
		});

		// template is non-recursive:   lt identifier gt
		ast.getElementList().retain("lt").getNext().retain("identifier").getNext().retain("gt").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// lt identifier gt  -> identifier with template
				ASTElement identifier = elem.getPrevious();
				// process receives the gt, because the selection ends on it; its previous sibling
				// is the identifier, and the one before that is the lt.
				identifier.getPrevious().detachFromParent();	// drop LT
				
				elem.detachFromParent();						// drop GT
				identifier.renameElement("generic");			// new name
				
				// attach to the preceding element
				if (identifier.hasPrevious()) {
					// For vector < int >, the preceding vector adopts the new generic int.
					identifier.getPrevious().adoptFollowingSibling();
				}
			}
		});
		
		// collect metrics
		MetricsCollection metricsCollection = support.getOrCreateSupplementalJsonSource("target-json", MetricsCollection.class);
		// Metrics are taken from the token list before end-of-line tokens go and the tree is
		// restructured; they are completed at the end.
		final MetricsItem mi = getMetricItem(support, ast.getElementList(), "c", metricsCollection);

		// process some combinations around end of line
		ast.getElementList().combineToSingleToken("eol","lf","eol");
		ast.getElementList().combineToSingleToken("eol","eol","lf");
		ast.getElementList().retain("eol","lf").detachFromParent();	
		
		// unsigned char
		ast.getElementList().combineToSingleToken("unsigned-char","unsigned","char");
		
		// { }
		ast.getElementList().balanceInstruction("body","end-body");
		
		// ( )
		ast.getElementList().balanceInstruction("left-parens","right-parens");
		
		// [ ]
		ast.getElementList().balanceInstruction("left-bracket","right-bracket");
		tu.printElapsedTime("balanceInstruction");
		
		
		// create statements
		ast.getElementList().retain("semicolon").adoptFollowingSiblingsToStopper("semicolon").renameElement("statement");
		
		// move const / static onto the following element as its sub-type
		ast.getElementList().retain("const", "static").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				if (elem.hasNextElement()) {
					ASTElement next = elem.getNext();
					next.setAttribute("sub-type", elem.getAttribute("text"));
					elem.detachFromParent();
				}
			}
		});
		
		// process *
		// * identifier
		// identifier *
		// A * BBBB C => A* BBBB C
		ast.getElementList().retain("asterisk").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// concatenate as needed
				ASTElement prev = elem.getPrevious();
				
				// An asterisk with nothing before it, as in *p, becomes an executable-identifier
				// named address-of that adopts its operand; that name is listed in
				// buildInFunctions.
				if (prev == null) {
					setAddressOf(support, elem);
				} else if (elem.hasPrevious("body")) {
					// concat on previous identifier
					if (prev.testName("identifier")) {
						prev.setAttribute("text", prev.getAttribute("text") + "*");
						elem.detachFromParent();
					}
				} else {
					ASTElement parent = elem.getParent();
					// The eq test keeps an asterisk after an assignment inside parentheses out of
					// the type.
					if (parent.testName("left-parens") && !elem.hasPrevious("eq")) {
						// pointer parameter declaration
						// function(A *a, int Z) -> function(A* a, int Z)
						prev.setAttribute("text", prev.getAttribute("text") + "*");
						elem.detachFromParent();
						
					} else if (elem.getPreviousElements().size() == 1) {
						// pointer declaration - single item precedes
						prev.setAttribute("text", prev.getAttribute("text") + "*");
						elem.detachFromParent();
					} else {
						// The asterisk is left in place for the later asterisk pass and operator
						// grouping.
						support.showError("Unprocessed ASTERISK", elem.getElementLocator());
					}	
				}
        	}

			private void setAddressOf(ITaskSupport support, ASTElement elem) {
				if (elem.hasNextElement()) {
					elem.renameElement("executable-identifier").setAttribute("original-type", "*").setAttribute("text", "address-of");
					elem.adoptFollowingSibling();
				} else {
					support.showError("Identifier expected", elem.getElementLocator());
				}
				
			}
        });
		
		
		tu.printElapsedTime("isolateStatements");


		// template is non-recursive: lt statement gt
		ast.getElementList().retain("template").process(new ASTCustomProcessor() {
        	@Override
        	public void process(ASTElement elem) {
        		ASTElement lt = elem.getNext("lt");
        		ASTElement gt = elem.getNext("gt");
        		// The first lt and gt after the keyword bound the parameters. Everything between
        		// them moves under lt, and lt becomes the keyword's child.
        		if (lt != null && gt != null) {
        			// lt identifier... gt   ->  template-parameters
        			lt.adoptFollowingSiblingsToElement(gt);
        			
        			gt.detachFromParent();
            		elem.detachAndAppendAsChild(lt);
            		lt.renameElement("template-parameters");
        		}
        	}
        });
		tu.printElapsedTime("template");
		
		
		// struct is non-recursive: lt statement gt
		ast.getElementList().retain("struct").process(new ASTCustomProcessor() {
        	@Override
        	public void process(ASTElement elem) {
        		ASTElement lt = elem.getNext("lt");
        		ASTElement gt = elem.getNext("gt");
        		// Same handling as for template.
        		if (lt != null && gt != null) {

        			// lt identifier... gt   ->  template-parameters
        			lt.adoptFollowingSiblingsToElement(gt);
        			
        			gt.detachFromParent();
            		elem.detachAndAppendAsChild(lt);
            		lt.renameElement("template-parameters");

        		}
        	}
        });		
		tu.printElapsedTime("struct");

		
		// process comma separated items as a single group
		ast.getElementList().isolateByDelimiter("comma", "item");
		
		tu.printElapsedTime("isolateCommaSeparatedFields");

		ast.getElementList().combineToSingleToken("long-long","long","long");
		
		
		tu.printElapsedTime("defineCombinedTokens");

		// A dynamic invocation followed by a parenthesis
		ast.adoptFollowingNamedSiblings("identifier", "left-parens");
		ast.adoptFollowingNamedSiblings("extern-c", "body");
		ast.adoptFollowingNamedSiblings("identifier", "body");
		ast.adoptFollowingNamedSiblings("identifier", "left-bracket");
		ast.adoptFollowingNamedSiblings("identifier", "left-bracket");
		tu.printElapsedTime("adoptFollowingNamedSiblings");


		// create class relationships
		for (ASTElement elem : ast.getDescendantsOrSelf("class-member")) {
			// A class-member between two identifiers gives a class vertex from the left one and a
			// Class.method vertex from the right one.
			ASTElement prev = elem.getPrevious("identifier");
			ASTElement next = elem.getNext("identifier");
			
			if (prev != null && next != null) {
				// add class
				String clazzName = prev.getAttribute("text");
				Vertex clazz = graph.findOrCreateVertex(OntClass.CLASS, clazzName);
				
				// add method
				String methodName = next.getAttribute("text");
				Vertex method = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, clazzName + "." + methodName);
				clazz.addEdge(OntProperty.CONTAINS, method);
				
				// find any calls in this method
				for (ASTElement item : next.getDescendantsOrSelf("identifier")) {
					if (item.equals(next) ) continue;
					// Only identifiers with their own parentheses count as calls. They are named
					// under the same class, for example Foo.bar.
					if (!item.hasChild("left-parens")) continue;
					
					Vertex method2 = graph.findOrCreateVertex(OntClass.TRANSFERTARGET, clazzName + "." + item.getAttribute("text"));
					method.addEdge(OntProperty.CALLS, method2);
				}
			}						
		}
		
		// inheritance: identifiers around the colon following a class
		for (ASTElement item : ast.getDescendantsOrSelf("class")) {
			ASTElement colon = item.getNext("colon");
		
			if (colon != null) {
				ASTElement prev2 = colon.getPrevious("identifier");
				ASTElement next2 = colon.getNext("identifier");

				if (prev2 != null && next2 != null) {
					Vertex clazzSuper = graph.findOrCreateVertex(OntClass.CLASS, next2.getAttribute("text"));
					Vertex clazzDerived = graph.findOrCreateVertex(OntClass.CLASS, prev2.getAttribute("text"));
					// The EXTENDS edge goes from the identifier before the colon (class Derived :
					// public Base) to the one after it.
					clazzDerived.addEdge(OntProperty.EXTENDS, clazzSuper);
				}
			}
		}
		tu.printElapsedTime("class-member");

		
		// method and identifier
		ast.getElementList().retain("identifier").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// An identifier holding both parentheses and a body is a method definition.
				if (elem.hasChild("left-parens") && elem.hasChild("body")) {
					elem.renameElement("method");	
				} else if (! elem.asList().getFirstPrevious().retain("left-parens").isEmpty()) {
					// A left-parens directly before the identifier is renamed cast and moved under
					// it.
					elem.getPrevious().renameElement("cast").adoptByFollowingSibling();
				}
				
			}
		});
		tu.printElapsedTime("identifier");
		
		
		// pointer declaration
		// isolated asterisk is a pointer operator
		ast.getElementList().retain("asterisk").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				ASTList previousElements = elem.getPreviousElements();
				ASTList nextElements = elem.getNextElements();
				

				// A * b, with exactly one element on each side, becomes pointer-declaration
				// holding A and b. A leading asterisk with something after it becomes pointer
				// under the next element.
				if (previousElements.size() == 1 && nextElements.size() == 1) {
					elem.renameElement("pointer-declaration");
					elem.adoptPreviousSibling();
					elem.adoptFollowingSibling();
					
				} else if (previousElements.size() == 0 && nextElements.size() != 0) {
					elem.renameElement("pointer").adoptByFollowingSibling();
				}
				
			}
		});
		tu.printElapsedTime("asterisk");

		ast.getElementList().groupOperator("pointer-reference", "dot", "slash", "plus", "minus", "asterisk", "pct", "eq-compare", "ge", "gt", "lt", "le", "ne");
		
		tu.printElapsedTime("groupOperator");

		// ampersand
		// & identifier -> pointer-dereference
		ast.getElementList().retain("ampersand").getNext().retain("identifier").getFirstPrevious().renameElement("pointer-dereference").adoptByFollowingSibling();

		tu.printElapsedTime("ampersand");

		// exponentiation  (pointer to pointer)
		// identifier^nextElement -> type
		ast.getElementList().retain("exponentiation").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				
				ASTList previousElements = elem.getPreviousElements();
				ASTList nextElements = elem.getNextElements();

				if (previousElements.size() == 1 && nextElements.size() == 1) {
					elem.renameElement("pointer-pointer-declaration");
					elem.adoptPreviousSibling();
					elem.adoptFollowingSibling();
				}
				
			}
		});		
		
		tu.printElapsedTime("exponentiation");
		
		// if -> condition and consequent
		ast.getElementList().retain("if").getNext().retain("left-parens").renameElement("condition").adoptByPreviousSibling();

		// ! -> not
		ast.getElementList().retain("bang").renameElement("not").adoptFollowingSibling();

		// equals == (compare) is different from equals = (assign)
		// outside a condition, eq is an assignment
		ast.getElementList().reverseOrder().retain("eq").process(new ASTCustomProcessor() {
        	@Override
        	public void process(ASTElement elem) {
        		// Runs last to first. In a = b = c the right assignment is built first, and the
        		// left rhs, taking all following siblings, then holds the whole inner eq-assign.
        		// An eq counts as a comparison only under the condition node made from the if
        		// parentheses, so that step must run before this one.
        		if (! elem.hasAncestor("condition")) {
    				
    				elem.renameElement("eq-assign");
    				ASTElement lhs = elem.createElement("lhs").insertBefore(elem);
    				ASTElement rhs = elem.createElement("rhs").insertAfter(elem);
    				
    				lhs.adoptPreviousSibling();
    				
    				// The lhs takes the sibling before the eq, plus the one before that unless it
    				// is a body, so int x = 5 puts both int and x in lhs.
    				ASTElement previous = lhs.getPrevious();
    				if (previous != null && ! previous.testName("body")) {
    					lhs.appendAsFirstChild(previous);
    				}
    				rhs.adoptFollowingSiblings();
    				elem.detachAndAppendAsChild(lhs);
    				elem.detachAndAppendAsChild(rhs);
    				        			
        		} else {
        			elem.renameElement("eq-compare");
        		}
        	}
        });


		// consequent
		ast.getElementList().retain("if").getNext().retain("body").renameElement("then").adoptByPreviousSibling();

		// first identifier in a body or statement
		ast.getElementList().retain("body","statement").getFirstChild().retain("identifier").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				if (elem.hasNextElement()) {

					if (elem.getNext().testName("identifier")) {
						// declaration such as "int a" becomes an assignment target
						ASTElement parent = elem.getParent();
						// An identifier followed by another, such as int a, gets an lhs holding
						// both and is wrapped in eq-assign with no rhs, which passes the lhs/rhs
						// parent check.
						ASTElement lhs = parent.createAndAppendAsFirstChild("lhs");
						lhs.adoptFollowingSibling();
						
						lhs.adoptFollowingSibling();
						
						lhs.wrap("eq-assign");
					}
				}
			}
			
		});
		
		// else
		ast.getElementList().retain("else").process(new ASTCustomProcessor() {
        	@Override
        	public void process(ASTElement elem) {
        		if (elem.hasNextElement()) {
            		ASTElement next = elem.getNext();

            		// else allows for a single statement or a body, resolve to a single level
            		elem.adoptFollowingSibling();
            		// A body after else is unwrapped, so else holds statements directly, the same
            		// as for a single statement.
            		if (next.testName("body")) {
            			next.removeElementPreserveChildren();	
            		}
        		}
        		
        		ASTElement prev = elem.getPrevious();
        		// An else that directly follows an if or else-if is moved under it.
        		if (elem.hasPrevious()) {
        			// also plug else if
        			if (prev.testName("if","else-if")) {
            			prev.appendChild(elem);
            		}
        		}
        	}
        });
		
		// flag built in functions
		ast.getElementList().retain("executable-identifier", "identifier").process(new ASTCustomProcessor() {
        	@Override
        	public void process(ASTElement elem) {
        		String name = elem.getAttribute("text");
        		// Identifiers with their own parentheses are calls renamed only further down, so they
        		// are checked here too; original-text keeps the plain name.
        		if (buildInFunctions.contains(name) && (elem.testName("executable-identifier") || elem.hasChild("left-parens"))) {
        			elem.setAttribute("original-text", name);
        			elem.setAttribute("text", "builtin." + name);
        		}
        	}
        });
		
		tu.printElapsedTime("Assignments");

		
		
		// Operator Precedence:  eq-compare ne lt le gt ge
		ast.getElementList().retain("eq-compare", "ne", "lt", "le", "gt", "ge").groupOperator("eq-compare", "ne", "lt", "le", "gt", "ge");
		
		// an identifier with parameters that ends a statement is a method declaration
		ast.getElementList().retain("statement").getDescendants("identifier").getFirstChild("left-parens").getParent().process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// A parenthesised identifier with nothing after it is a declaration without a
				// body, such as void f(int).
				if (!elem.hasNextElement()) {
					elem.renameElement("method");
				}
			}
		});
		tu.printElapsedTime("Header method definition");
		
		// LHS / RHS must be under an eq-assign node, ERROR if not
		ast.getElementList().getParent("rhs", "lhs").process(new ASTCustomProcessor() {
        	@Override
        	public void process(ASTElement elem) {
				// The error is only reported; the node stays and processing continues.
				if (! elem.hasParent("eq-assign")) {
					support.showError("Invalid Structure " + elem.getName(), elem.getElementLocator());
				}
        	}
        });
		
		// identifier followed by left-parens -> executable identifier
		ast.getElementList().retain("identifier").getFirstChild("left-parens").getParent().renameElement("executable-identifier");
		

		// expand left-shift chains in statements into assignments
		ast.getElementList().retain("statement").process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elemStatement) {
				Stack<String> stackTempVar = new Stack<String>();
				// Shifts are handled right to left. For s << a << b, the last shift gives t = a <<
				// b with a fresh temp t pushed, because a has something before it. The first shift
				// then gives s = s << t, because a is followed by more and s starts the statement.
				elemStatement.getChildren("left-shift").reverseOrder().process(new ASTCustomProcessor() {
					@Override
					public void process(ASTElement elem) {
						ASTElement varLeft = elem.getPrevious();
						ASTElement varRight = elem.getNext();
						if (varLeft != null && varRight != null) {
							ASTElement assign = elem.createElement("eq-assign");
							ASTElement lhs = assign.createAndAppend("lhs");
							ASTElement rhs = assign.createAndAppend("rhs");
							ASTElement lhsVar = lhs.createAndAppend("identifier");
							
							ASTElement rhsVar = elem.clone(false);
							rhs.appendChild(rhsVar);
							
							rhsVar.appendChild(varLeft.clone(true));
							
							// Uses the temp pushed by the shift to the right, so that shift must
							// already have run and pushed one.
							if (varRight.hasNextElement()) {
								// complex case (varRight is not last item in a statement)
								// set rhs identifier to temp. var
								rhsVar.createAndAppend("identifier").setAttribute("text", stackTempVar.peek());
							} else {
								// simple case (varRight is last item in a statement)
								rhsVar.appendChild(varRight.clone(true));
							}
							

							// not the first item in the statement
							if (varLeft.hasPrevious()) {
								// create temp. identifier for use on lhs
								String tempVarName = getTempVarName();
								stackTempVar.push(tempVarName);
								lhsVar.setAttribute("text", tempVarName);
							} else {
								lhsVar.setAttribute("text", varLeft.getAttribute("text"));
							}
							
							
							// Each assignment goes directly before the statement, so the temp
							// assignment built first stays ahead of the one that reads it.
							assign.insertBefore(elemStatement);
						} else {
							support.showError("Prev and Next expected", elem.getElementLocator());
						}
					}
				});
				
				// mark all nested elements as ignored
				// this also discards calls such as string.format()
				if (elemStatement.hasChild("left-shift")) {
					elemStatement.getDescendants().renameElement("ignore");
				}
			}
		});
				

		// remove statements
		ast.getElementList().retain("statement").removeElementPreserveChildren();
		
		
		
		// {identifier-catch body}
		ast.getElementList().retain("catch").adoptFollowingSibling("left-parens");
		ast.getElementList().retain("catch").adoptFollowingSibling("body");
		
		// {identifier-try body}
		ast.getElementList().retain("try").adoptFollowingSibling("body");
		ast.getElementList().retain("try").adoptFollowingSibling("catch");

		
		// With no class or interface, all top-level content goes into a body, wrapped in a class
		// named after the file, with a matching identifier as its first child.
		if (ast.getElementList().retain("class", "interface").isEmpty()) {
			// create a default CLASS. as required
			ASTElement root = ast.getDocumentElement();
			
			ASTElement body = root.createAndAppendAsFirstChild("body");
			body.adoptFollowingSiblings();
			ASTElement classElem = body.wrap("class");
			classElem.setAttribute("text", fileName);
			
			classElem.createAndAppendAsFirstChild("identifier").setAttribute("text", fileName);
		}
		
		
		completeAndSaveMetrics(support, "target-json", metricsCollection, mi, ast.getElementList());

		// write final to disk
		final GraphFilter filter = new GraphFilterDefault();
		PrintWriter outGraph = support.getSupplementalPrintWriter("target-graphml");
		GraphmlUtils.buildGraphmlForwardFromGraph(graph, outGraph, filter);

		PrintWriter out = support.getMirroredPrintWriter();
		out.print(ast.serialize(true));
		support.flushAndClose(out);
		support.flushAndClose(outGraph);
		// The calls graph is written out before it is removed from support.
		support.removeGraph(graph);
		return new TaskStatus();
	}


	/**
	 * Names found here on a call get a builtin. prefix.
	 */
	private static final Set<String> buildInFunctions = new HashSet<String>();
	static {
		buildInFunctions.add("address-of");
		buildInFunctions.add("print");
		buildInFunctions.add("_ftprintf");  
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
