/*
 * Restructures one Python source file: it records the module and its dotted parent packages in a
 * per-file call graph, tokenizes the source, and runs a fixed sequence of passes that group the
 * tokens into imports, statements, control blocks, assignments, methods and calls. Each pass
 * re-queries the element list and relies on shapes built by earlier passes, so their order
 * matters: parens and bodies must be balanced before identifiers and keywords adopt them. Metrics
 * are started before the grouping and saved after it, and the final tree is serialized to the task
 * output.
 */
package com.ibm.quantumsafe.sca.lang.python.task.impl;

import com.ibm.quantumsafe.sca.lang.dart.ASTDart;
import com.ibm.quantumsafe.sca.lang.dart.DartConstants;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTCustomProcessor;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.analysis.MetricsCollection;
import com.turandot.framework.utilities.analysis.MetricsItem;
import com.turandot.framework.vertex.Graph;
import com.turandot.framework.vertex.Vertex;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Python ASTElement structuring and update
 */
@SuppressWarnings("serial")
public class PythonStructureImpl extends SSAGraphModelImpl implements IStandaloneTask, DartConstants {

	/**
	 * dummy Cstor
	 */
	public PythonStructureImpl() {
	}

	@Override
	public TaskStatus execute(ITaskSupport support) throws IOException, Exception {

		String fileName = support.getFileName();
		Graph graph = support.getLocalGraph("calls" + fileName);
		Vertex vModule = graph.findOrCreateVertex(OntClass.MODULE, fileName);

		// For a name such as a.b.c.py the loop below creates packages a.b.c, a.b and a, each
		// containing the next inner one, with a.b.c containing the module; a name with no dot
		// comes back whole from substringBeforeLast, so one package of the same name contains the
		// module.
		String packageName = StringUtils.substringBeforeLast(fileName, ".").trim();

		Vertex vContainment = vModule;

		while (!packageName.isEmpty()) {
			Vertex vPackage = graph.findOrCreateVertex(OntClass.PACKAGE, packageName);
			vPackage.addEdge(OntProperty.CONTAINS, vContainment);
			if (!packageName.contains(".")) {
				break;
			}
			packageName = StringUtils.substringBeforeLast(packageName, ".").trim();
			vContainment = vPackage;
		}
		// Every later pass works on elements of this one document.
		ASTDart ast = new ASTDart(support.getSource().getStream());
		ASTList initialList = ast.getElementList();

		// ..clearup comments
		initialList.balanceInstruction("block-comment-start", "block-comment-end").renameElement("block-comment")
				.getDescendants().renameElement("comment");

		// remove space and tab elements
		initialList.retain("blank-character", "tab").detachFromParent();

		// The metrics item is taken here, after comments and blanks are gone but before any
		// grouping, and the same item is completed at the end.
		MetricsCollection metricsCollection = support.getOrCreateSupplementalJsonSource("target-json",
				MetricsCollection.class);
		MetricsItem mi = getMetricItem(support, initialList, "python", metricsCollection);

		// FROM Processing
		// ...combine FROM and its content into a single ASTList
		initialList.retain("from").adoptFollowingSibling();

		// ...adopt the imported identifiers and prefix them with the FROM path
		initialList.retain("import").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// Identifiers and commas after import are moved under it, but a second identifier
				// with no comma before it stops the loop, so for import a, b c the import keeps a,
				// the comma and b and leaves c in place.
				ASTElement following, token = elem.getNext();

				// loop adopting identifiers and comma
				boolean identifierFound = false;
				while (token != null) {
					following = token.getNext();
					if (token.testName("identifier", "comma")) {
						if (token.testName("comma")) {
							identifierFound = false;
						} else {
							if (token.testName("identifier") && !identifierFound) {
								identifierFound = true;
							} else if (identifierFound) {
								break;
							}
						}
						elem.detachAndAppendAsChild(token);
						token = following;
					} else {
						break;
					}
				}

				// IF FROM statement
				if (elem.hasPrevious("from")) {
					// The from element has already adopted its module path, so for from x import
					// y, z the text x is prefixed to give x.y and x.z and the from is dropped; an
					// empty path is reported and the from is kept.
					ASTElement fromText = elem.getPrevious("from");
					String initialPath = fromText.getFirstChildText();

					if (initialPath.isEmpty()) {
						support.showError("FROM Expected", elem.getElementLocator());
					} else {
						elem.getChildren("identifier").process(new ASTCustomProcessor() {

							@Override
							public void process(ASTElement elem) {
								elem.setOriginalAttribute();
								String finalPath = elem.getAttribute("text");
								elem.setAttribute("text", initialPath + "." + finalPath);
							}
						});
						fromText.detachFromParent();
					}
				}
			}
		});

		// import processing
		// ...explode any list of imports into one import per identifier
		initialList.retain("import").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {

				// cleanup and extra comma
				elem.getChildren("comma").detachFromParent();

				// children is taken before the loop, so moving identifiers out does not shift the
				// indexes; for a, b and c one clone is made each for b and c, and each is inserted
				// directly after the original, giving the order a, c, b.
				ASTList children = elem.getChildren("identifier");
				if (children.size() > 1) {
					for (int p = 1; p < children.size(); p++) {
						ASTElement clone = elem.clone(false);
						// cleanup
						clone.detachAndAppendAsChild(children.get(p));
						clone.insertAfter(elem);
					}
				}
			}
		});

		initialList.retain("question").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {

				// Two adjacent question marks are reported and the first is dropped; a single one
				// marks the element before it as null-coalescing and is removed; one that ends its
				// list is left untouched.
				if (elem.hasNextElement()) {
					if (elem.getNext().testName("question")) {
						CoreLogger.showError("Unprocessed Substitute Value", elem.getElementLocator());
						elem.detachFromParent();
					} else if (elem.hasPrevious()) {
						ASTElement previous = elem.getPrevious();
						previous.setAttribute("sub-type", "null-coalescing");
						elem.detachFromParent();
					} else {
						CoreLogger.showError("Unpexpected Operator", elem.getElementLocator());
					}
				}
			}
		});

		initialList.retain("tilde").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {

				// The tilde is removed and the element after it gets sub-type overload; a tilde
				// with nothing after it stays.
				if (elem.hasNextElement()) {
					if (elem.hasNextElement()) {
						ASTElement next = elem.getNext();
						next.setAttribute("sub-type", "overload");
						elem.detachFromParent();
					} else {
						CoreLogger.showError("Unpexpected Operator", elem.getElementLocator());
					}
				}
			}
		});

		// execute the invocation/call processing combining atoms
		// into ASTList with left/right parens pairs and left/right brackets
		initialList.balanceInstruction("left-parens", "right-parens").renameElement("parens");
		initialList.balanceInstruction("left-bracket", "right-bracket").renameElement("bracket");
		initialList.balanceInstruction("body", "end-body");

		// Runs of modifier words collapse into one element: the first is wrapped as modifier and
		// each later one is adopted by the modifier just before it, so public static final ends as
		// one modifier holding all three.
		initialList.retain(modifers).process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				ASTElement prev = elem.getPrevious();
				if (prev != null && prev.testName("modifier")) {
					prev.adoptFollowingSibling();
				} else {
					elem.wrap("modifier");
				}
			}
		});
		// wrap up statements
		initialList.isolateStatements("semicolon");
		initialList.retain("statement").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {

				// IF THIS IS AN EQUAL OPERATION
				// WRAP THE LHS AND RHS
				int size = elem.getChildren("identifier").size();
				// Only a statement made of exactly two identifiers and nothing else is treated as
				// an assignment here.
				if (size == 2 && size == elem.getChildren().size()) {
					elem.wrapAllChildren("lhs").wrap("eq-assign");
				}

			}
		});
		// lambda
		initialList.retain("arrow-function").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// The element before the arrow becomes a method adopting what follows it, and the
				// arrow becomes a body adopting its own following siblings; an arrow that starts
				// its list is left as is.
				if (elem.hasPrevious()) {
					ASTElement prev = elem.getPrevious();
					prev.adoptFollowingSiblings();
					prev.renameElement("method");
					elem.adoptFollowingSiblings();
					elem.renameElement("body");
				}
			}
		});

		// disambiguate for and if. this allows for body adoption
		// without aliasing
		initialList.combineToSingleToken("end-for", "end", "for").combineToSingleToken("end-if", "end", "if")
				.combineToSingleToken("else-if", "else", "if");

		// Control keywords take their parens before their body, so the parens come first among
		// their children.
		initialList.retain("for", "while", "if", "else-if").adoptFollowingSibling("parens");
		initialList.retain("for", "while", "if", "else-if").adoptFollowingSibling("body");

		// Because end for and end if were merged into single tokens above, the plain end closing a
		// begin block is not matched against a for or if.
		initialList.balanceInstruction("begin", "end");
		initialList.balanceInstruction("if", "end-if");
		initialList.balanceInstruction("for", "end-for");
		initialList.balanceByStopper("then", "else-if", "else");

		// group colon operators
		initialList.groupOperators("colon");

		// DISAMBIGUATE parens between a function call from an ordinary parens
		initialList.retain("identifier").adoptFollowingSibling("parens");

		// DISAMBIGUATE new with the instantiated identifier
		initialList.retain("new").adoptFollowingSibling("identifier");
		// DISAMBIGUATE increments --/++
		initialList.retain("identifier").adoptFollowingSibling("minus-minus");
		initialList.retain("identifier").adoptFollowingSibling("plus-plus");
		// DISAMBIGUATE resource identifier % target
		initialList.retain("pct").adoptFollowingSibling("identifier");
		// DISAMBIGUATE list identifier [ key ]
		initialList.retain("bracket").adoptByPreviousSibling("identifier");
		// DISAMBIGUATE
		initialList.retain("catch", "throw", "on", "not").adoptFollowingSibling();
		initialList.retain("await").adoptFollowingSibling();

		// class and extends each adopt the next token first, so a class can then adopt its extends
		// clause and then its body.
		initialList.retain("class", "extends").adoptFollowingSibling();
		initialList.retain("class").adoptFollowingSibling("extends");
		initialList.retain("class").adoptFollowingSibling("body");
		initialList.retain("catch", "finally", "async").adoptFollowingSibling("body");

		// try adopts its body and handlers
		initialList.retain("try").adoptFollowingSiblings("body", "on", "catch", "finally");
		// DOT and COLON operator identification
		initialList.groupOperator("colon", "dot");

		// PASS 4
		// RENAME VARIABLES DECLARED
		// var includes the modifier for this declaration
		initialList.retain("var").adoptFollowingSiblings();

		// RENAME EQ VARIABLES -- Simple mathod to just lhs and rhs
		initialList.retain("var").getFirstChild("eq").renameElement("eq-assign").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {

				// Within a var the first eq becomes the assignment: its neighbours are wrapped as
				// lhs and rhs and adopted, so var x = y holds an eq-assign with lhs x and rhs y;
				// an eq at either end of its parent is left alone.
				if (elem.hasPrevious() && elem.hasNextElement()) {
					elem.getPrevious().wrap("lhs");
					elem.getNext().wrap("rhs");
					elem.adoptPreviousSibling();
					elem.adoptFollowingSibling();
					elem.setInstruction();
				}
			}
		});

		// generics
		initialList.retain("lt").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {

				// lt, one token, gt becomes a generic holding that token, with the gt dropped, as
				// in List<int>; anything longer between lt and gt is not turned into a generic.
				ASTElement next = elem.getNext();
				if (next != null) {
					ASTElement following = next.getNext();
					if (following != null && following.testName("gt")) {
						elem.adoptFollowingSibling();
						elem.renameElement("generic");
						following.detachFromParent();
					}
				}
			}
		});
		initialList.retain("identifier").adoptFollowingSibling("generic");
		// PASS 5

		// identifiers adopt a following body; identifiers with
		// parens are marked as methods when they have a body,
		// otherwise as executable identifiers
		initialList.retain("identifier").adoptFollowingSibling("body");
		initialList.retain("identifier").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// An identifier holding parens becomes a method when it also holds a body and an
				// executable-identifier otherwise; identifiers without parens keep their name.
				if (elem.hasChild("parens")) {
					if (elem.hasChild("body")) {
						elem.renameElement("method");
					} else {
						elem.renameElement("executable-identifier");
					}
				}
			}
		});

		// Only the first parens of an if or while is renamed condition, and the eq pass below uses
		// that name.
		initialList.retain("if", "while").getFirstChild("parens").renameElement("condition");
		// PASS 6
		// Further disambiguate condition and eq-assign
		initialList.retain("eq").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// An eq anywhere under a condition is a comparison; every other remaining eq is an
				// assignment.
				if (elem.hasAncestor("condition")) {
					elem.renameElement("eq-compare");
				} else {
					elem.renameElement("eq-assign");
				}
			}
		});

		// MISSING DEFS
		initialList.retain("eq-assign").reverseOrder().process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// Only eq-assign elements with no children yet get lhs and rhs built here, walking
				// the list last to first: lhs takes the single previous sibling and rhs the
				// following siblings up to the next eq-assign, if, while or do-while.
				if (!elem.hasChild()) {
					ASTElement parent = elem.getParent();
					ASTElement lhs = parent.createElement("lhs");
					lhs.insertBefore(elem);
					lhs.adoptPreviousSibling();
					ASTElement rhs = elem.createElement("rhs");
					rhs.insertAfter(elem);
					rhs.adoptFollowingSiblingsToStopper("eq-assign", "if", "while", "do-while");
					elem.detachAndAppendAsChild(lhs);
					elem.detachAndAppendAsChild(rhs);
				}
			}
		});

		// Arithmetic operators are grouped before the statement wrappers are dissolved, their
		// children staying in place.
		initialList.retain("plus", "minus", "div", "mult").groupOperators();
		initialList.retain("statement").removeElementPreserveChildren();

		initialList.retain("if").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// An if adopts a directly following else, and its first body is renamed then
				// unless a then already exists.
				if (elem.hasNextElement() && elem.getNext().testName("else")) {
					elem.adoptFollowingSibling();
				}
				if (elem.hasChild("body") && !elem.hasChild("then")) {
					elem.getFirstChild("body").renameElement("then");
				}
			}
		});

		initialList.retain("eq-compare", "ne", "lt", "le", "gt", "ge").groupOperators();
		initialList.retain("enum").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				if (!elem.hasChild()) {
					elem.adoptFollowingSibling();
				}
			}
		});

		// no type declared: wrap the module content in a class named after the file
		if (initialList.retain("class", "interface", "enum").isEmpty()) {
			// The class goes after the last import, or first in the document when there are none,
			// and adopts everything after it, so imports stay outside; its identifier text is the
			// file name.
			ASTElement root = ast.getDocumentElement();
			ASTElement clazz;
			if (root.hasChild("import")) {
				clazz = root.createElement("class");
				clazz.insertAfter(root.getLastChild("import"));
			} else {
				clazz = root.createAndAppendAsFirstChild("class");
			}
			clazz.adoptFollowingSiblings();
			clazz.wrapAllChildren("body");
			clazz.wrapAllChildren("identifier").setAttribute("text", fileName);
		}

		// homogenize executable-identifiers and detect built in functions
		initialList.retain("executable-identifier").process(new ASTCustomProcessor() {

			@Override
			public void process(ASTElement elem) {
				// Names in buildInFunctions get a builtin. prefix, so print becomes builtin.print,
				// and the old text is kept in original-text.
				String name = elem.getAttribute("text");
				if (buildInFunctions.contains(name)) {
					elem.setAttribute("original-text", name);
					elem.setAttribute("text", "builtin." + name);
				}
			}
		});

		// mark calls to python built-in functions
		ast.getElementList().retain("identifier", "executable-identifier")
				.retainWithAttributes("text", staticFunctions).renameElement("executable-identifier")
				.setAttribute("sub-type", "function-call").setAttribute("type", "void");

		// The item started before restructuring is completed on the final list and saved under
		// target-json, and the per-file graph is released.
		completeAndSaveMetrics(support, "target-json", metricsCollection, mi, initialList);
		support.removeGraph(graph);

		// The whole restructured document is serialized to the mirrored writer, which
		// flushAndClose finishes.
		PrintWriter out = support.getMirroredPrintWriter();
		out.print(ast.serialize(true));
		support.flushAndClose(out);

		return new TaskStatus();
	}

	@Override
	public boolean isRunOnce() {
		return false;
	}

	@Override
	public boolean isAlwaysExecute() {
		return false;
	}
	/** add in more functions as needed */
	private static final Set<String> buildInFunctions = new HashSet<String>();
	static {
		buildInFunctions.add("print");
	}

	// all these modifiers are reserved words for identifiers
	private static final Set<String> modifers = new HashSet<String>();
	static {
		// Each word here is retained by the modifier pass in execute and merged into a modifier
		// group.
		modifers.add("annotation");
		modifers.add("public");
		modifers.add("private");
		modifers.add("protected");
		modifers.add("default");
		modifers.add("final");
		modifers.add("abstract");
		modifers.add("static");
		modifers.add("transient");
		modifers.add("synchronized");
		modifers.add("volatile");
	}

	// python built-in functions treated as function calls
	private static final Set<String> staticFunctions = new HashSet<String>();
	static {
		
		staticFunctions.add("bin");
		staticFunctions.add("bool");
		staticFunctions.add("bytearray");
		staticFunctions.add("bytes");

		staticFunctions.add("callable");
		staticFunctions.add("chr");
		staticFunctions.add("classmethod");
		staticFunctions.add("compile");
		staticFunctions.add("complex");

		staticFunctions.add("delattr");
		staticFunctions.add("dict");
		staticFunctions.add("dir");
		staticFunctions.add("divmod");

		staticFunctions.add("enumerate");
		staticFunctions.add("eval");
		staticFunctions.add("exec");

		staticFunctions.add("filter");
		staticFunctions.add("float");
		staticFunctions.add("format");
		staticFunctions.add("frozenset");

		staticFunctions.add("getattr");
		staticFunctions.add("globals");

		staticFunctions.add("hasattr");
		staticFunctions.add("hash");
		staticFunctions.add("help");
		staticFunctions.add("hex");

		staticFunctions.add("id");
		staticFunctions.add("input");
		staticFunctions.add("int");
		staticFunctions.add("isinstance");
		staticFunctions.add("issubclass");
		staticFunctions.add("iter");
		staticFunctions.add("len");
		staticFunctions.add("list");
		staticFunctions.add("locals");

		staticFunctions.add("map");
		staticFunctions.add("max");
		staticFunctions.add("memoryview");
		staticFunctions.add("min");

		staticFunctions.add("next");
		staticFunctions.add("object");
		staticFunctions.add("oct");
		staticFunctions.add("open");
		staticFunctions.add("ord");

		staticFunctions.add("pow");
		staticFunctions.add("print");
		staticFunctions.add("property");

		staticFunctions.add("range");
		staticFunctions.add("repr");
		staticFunctions.add("reversed");
		staticFunctions.add("round");
		staticFunctions.add("set");
		staticFunctions.add("setattr");
		staticFunctions.add("slice");
		staticFunctions.add("sorted");
		staticFunctions.add("staticmethod");
		staticFunctions.add("str");
		staticFunctions.add("sum");
		staticFunctions.add("super");
		staticFunctions.add("tuple");
		staticFunctions.add("type");
		staticFunctions.add("vars");
		staticFunctions.add("zip");
	}
}
