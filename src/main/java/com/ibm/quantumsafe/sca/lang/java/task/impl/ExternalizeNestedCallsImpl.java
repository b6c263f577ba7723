/*
 * Rewrites one parsed source tree so that no call stays nested inside another, moving inner calls
 * into temp-variable assignments placed before the statement that used them. execute runs a fixed
 * sequence of passes: typing identifiers from the class catalog, scoping method-local names,
 * building SSA names, lifting lambda bodies into new methods, then repeating the nested-call pass
 * until it changes nothing. Later passes handle arithmetic arguments, string receivers,
 * non-immutable receivers, two-call chains and calls in return statements, then report any call
 * still nested. The passes share the inherited class catalog, pathSelectionFilter and temp-name
 * and SSA generators, and read the qualified-name and type attributes set by earlier passes, so
 * their order matters. Names the catalog cannot resolve go to a per-language missing-methods set
 * saved as JSON, and the rewritten tree is written out.
 */
package com.ibm.quantumsafe.sca.lang.java.task.impl;

import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTCustomProcessor;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.ast.ClassProperties;
import com.turandot.framework.ast.ImportFilterSelection;
import com.turandot.framework.ast.MethodDeclaration;
import com.turandot.framework.ast.MissingMethods;
import com.turandot.framework.ast.ParameterType;
import com.turandot.framework.ast.TypeDeclaration;
import com.turandot.framework.ast.TypeDefinition;
import com.turandot.framework.ast.utils.ASTUtilities;
import com.turandot.framework.config.TreeResolverConfig;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.DisplayType;
import com.turandot.framework.enumeration.ProcessingMode;
import com.turandot.framework.graphml.IdGenerator;
import com.turandot.framework.graphml.engine.IdGeneratorImpl;
import com.turandot.framework.log.CoreLogger;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ContentContainer;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class ExternalizeNestedCallsImpl extends SSAGraphModelImpl implements IStandaloneTask, CoreConstants {
	/**
	 * Supplies the per-element ids in the nested-label option that each new assignment carries. It
	 * lives as long as the task object.
	 */
	final IdGenerator idGenerator = new IdGeneratorImpl();
	final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

	@Override
	public TaskStatus execute(ITaskSupport support) throws Exception {
		// The language sets the key of the missing-methods set, the string type given to literal
		// receivers and, at the end, how the tree is saved.
		setLanguage(support.getParameterValue("parameter-language"));
		final String fileName = support.getFileName();
		// cp goes to both the import filter and addImportsToCatalog, so both see the source as
		// available.
		final ClassProperties cp = new ClassProperties();
        cp.setSourceAvailable(true);
      	final String processingModeText = support.getParameterValue("parameter-processing-mode");
      	final ProcessingMode processingMode;
      	// An empty mode means DEFAULT. An unknown mode is reported but processing continues; only
      	// EXTENDED_LIFECYCLE enables an extra pass.
      	if (!processingModeText.isEmpty()) {
      		processingMode = ProcessingMode.getEnum(processingModeText);
      		if (processingMode == ProcessingMode.UNKNOWN) {
      			support.showError("Unknown Processing Mode", processingModeText);
      		}
      	} else {	
	    	processingMode =  ProcessingMode.DEFAULT;
      	}

		final ContentContainer<Integer> ccTempVarNumber = new ContentContainer<Integer>(0);

		final ASTDocument ast = new ASTDocument(support.getSource().getStream());
		
		ast.getElementList()
		.retain(new String[] {"identifier"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement elem) {
				// Types identifiers inside a class, skipping direct children of the class node and
				// identifiers that already carry a type. Catalog paths containing "default" are
				// not applied.
				if (elem.hasAncestor(new String[] {"class"}) && !elem.hasParent("class") && !elem.hasAttribute("type")) {
					final String className = elem.getAttribute("text");
					final String path = getClassCatalog().getClassPath(className, pathSelectionFilter);
					if (path != null && !path.contains("default")) {
						setType(elem, path);
					}
				}
			}
		});

		// Unwraps parentheses that hold only a call inside a dot, so the dot's child is the call
		// itself: "(a.b()).c()" becomes "a.b().c()".
		ast.getElementList()
		.retain(new String[] {"executable-identifier"} )
		.getParent(new String[] {"parens", "left-parens"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement elem) {
				// A parens is unwrapped only when it holds exactly one child and sits directly in
				// a dot. A parens with several children, or outside a dot, stays.
				if (elem.getChildren().size() == 1 && elem.hasParent("dot")) {
					elem.removeElementPreserveChildren();
				}
			}
		});		
	
		// Runs before buildSSA, so SSA names are built from the method-prefixed variable names.
		scopeMethodVariables(ast);

		// Every later class-path lookup uses this filter.
		pathSelectionFilter = ImportFilterSelection.getDart(ast.getElementList(), getClassCatalog(), cp);
		
		addImportsToCatalog(ast.getElementList(), cp);

		buildSSA(ast, null);

		// move pointer reference assignments into methods
		final ASTList pointerReferences = ast.getElementList()
		.retain(new String[] { "pointer-reference"});
		
		// A pointer reference must have exactly two children, the variable and the function. The
		// function body becomes a new temp-named method placed after the enclosing method, and a
		// call to that method takes its place.
		pointerReferences.process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement elem) {
				if (elem.hasAncestor(new String[] {"method"})) {
					// move the lambda's function into a new method and call that method instead
					if (elem.getChildren().size() == 2) {
						// The first child is the variable being assigned and the last child is the
						// function.
						final ASTElement varElem = elem.getFirstChild();
						final ASTElement functionElem = elem.getLastChild();

						// get members of lambda function
						final Map<String, String> mapTypes = new HashMap<String, String>();
						// Each identifier in the function is resolved from its own position, and
						// only definitions with a non-empty type become parameters. A name used
						// several times gives one entry, since the map is keyed by name.
						functionElem
						.getDescendantsOrSelf("identifier")
						.process(new ASTCustomProcessor() {
							@Override
							public void process(final ASTElement elem) {
								final String varName = elem.getAttribute("text");
								
								final TypeDeclaration def = reverseFindDefinition(elem, varName, elem, support);
								if (def != null && def.getElem() != null && !def.getElem().getAttribute("type").isEmpty()) {
									mapTypes.put(varName, def.getElem().getAttribute("type"));
								}
							}	
						});

						// Set after the scan, so it replaces any type found for the lambda
						// variable itself.
						mapTypes.put(varElem.getAttribute("text"),"$lambda.type.later");
						// The same temp name is given to the call and to the new method, which
						// ties the two together.
						final String methodName = getTempVarName();
						
						// create method call before current lambda function
						final ASTElement callElem = 
						elem.createElement("executable-identifier")
						.setAttribute("text", methodName);
						// The call is inserted before the pointer reference while the function is
						// still attached. The function is then detached, and later moved into the
						// new method's body.
						callElem.insertBefore(elem);
						
						functionElem.detachFromParent();

						final ASTElement methodElem = 
						elem.createElement("method")
						.setAttribute("text", methodName);
						// The new method becomes the next sibling of the nearest enclosing method.
						methodElem.insertAfter(elem.getFirstAncestor(new String[] {"method"}));

						final ASTElement paramElem = 
						methodElem.createAndAppend("left-parens");
						// Parameter order follows HashMap iteration order, not source order. Each
						// item holds a type identifier followed by a name identifier.
						for (String varName : mapTypes.keySet()) {
							final ASTElement itemElem = paramElem.createAndAppend("item");
							final String type = mapTypes.get(varName);
							
							// Both identifiers of an item carry the same type. For mapTypes {k ->
							// java.lang.String}, the item holds identifier "java.lang.String" then
							// identifier "k".
							ExternalizeNestedCallsImpl.this.setType(itemElem.createAndAppend("identifier").setAttribute("text", type), type);
							ExternalizeNestedCallsImpl.this.setType(itemElem.createAndAppend("identifier").setAttribute("text", varName), type);
						}
						methodElem.createAndAppend("body").detachAndAppendAsChild(functionElem);

						final ContentContainer<Boolean> ccFound = new ContentContainer<Boolean>(false);
						final ContentContainer<Boolean> ccChanged = new ContentContainer<Boolean>(false);

						// The call is turned into a temp-var assignment only if it has no previous
						// sibling and has a suitable ancestor; otherwise externalizeElement leaves
						// it inline.
						externalizeElement(callElem, ccChanged, ccFound, "$lambda.type.later", support);

						// remove the pointer reference wrapper
						elem.removeElementPreserveChildren();
					} else {
						support.showError("Invalid Lambda Function", elem.getElementLocator());
					}
				} else {
					support.showError("Lambda Function Outside of Method", elem.getElementLocator());
				}
			}
		});

		// move direct instantiation assignments out of return statements
		ast
		.getElementList()
		.retain(new String[] {"return"})
		.getFirstChild()
		.retainWithAttribute("constructor")
		.getParent()
		.process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement elem) {
				final ASTElement wrappedElem = elem.getFirstChild();
				final String varName = getTempVarName();
				// Trace for "return new A()": the return's children are wrapped in rhs and then
				// eq-assign, giving return(eq-assign(rhs(new A()))). An lhs with temp t is added,
				// identifier t is prepended to the return, and the assignment is moved out before
				// it. The result is "t = new A()" followed by "return t".
				final ASTElement assign = 
				elem
				.wrapAllChildren("rhs")
				.wrap("eq-assign")
				.setAttribute("option", getNestedLabel(elem));

				assign
				.createAndAppendAsFirstChild("lhs")
				.createAndAppend("identifier")
				.setAttribute("text", varName);

				// The return's line-count is copied so the new identifier reports the same source
				// line.
				elem
				.createAndAppendAsFirstChild("identifier")
				.setAttribute("text", varName)
				.setAttribute("line-count", elem.getAttribute("line-count"));

				// The assignment is moved out only after the return has its identifier, so the
				// return is never left without children.
				assign.detachFromParent();
				assign.insertBefore(elem);
				// The "temp-var" sub-type is set on the constructor element, not on the
				// assignment.
				decorateTempVar(assign, support, wrappedElem);
			}
		});

	
		// remove "this." prefix from identifiers
		ast
		.getElementList()
		.retain(new String[] {"identifier", "executable-identifier"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				final String name = elem.getAttribute("text");
				// Only a leading prefix is removed: "this.a.b" becomes "a.b", while "x.this.y" is
				// left as it is.
				if (name.startsWith("this.")) {
					elem.setAttribute("text", StringUtils.substringAfter(name, "this."));
				}
			}

		});
		
		// move nested executable identifiers to temp vars until nothing changes
		final ContentContainer<Boolean> ccChanged = new ContentContainer<Boolean>(false);
		// Repeats over a freshly collected list of executable identifiers until a full pass
		// externalizes nothing. ccChanged is set only by externalizeElement, so calls moved into
		// new assignments are revisited on the next pass.
		do {
			// Cleared at the start of each pass. The list is collected again every time, so
			// placeholders and assignments made by the previous pass are part of the next one.
			ccChanged.setValue(false);
			ast.getElementList().retain(new String[] {"executable-identifier"}).process(new ASTCustomProcessor() {
				@Override
				public void process(final ASTElement elem) {

					ast.findElementById("sns:TRUEPOSITIVESTATICIV1.#N000000C1");
					
					final String name = elem.getAttribute("text");
					final ASTElement parent = elem.getParent();

					if (elem.testAttribute("id", "sns:BOUNCYCASTLECRYPTO1.#N00000241")) {
						int i = 1;
					}
					// A call that is the first child of a dot is the receiver of a chain, as in
					// a().b(), and is moved out first.
					if (parent.testName(new String[] {"dot"}) && !elem.hasPrevious()) {
						moveToTempVar(ccTempVarNumber, ast, ccChanged, elem, name);
					} else if (!elem.asList().getParent().retain(new String[] {"left-parens"}).getParent().retain(new String[] {"executable-identifier"}).isEmpty()) {
						// executable identifier passed as argument of another call
						if (name.contains(".")) {
							
							// For "a.b.m", this gives instance "a.b" and method "m".
							final String instance = StringUtils.substringBeforeLast(name, ".");
							final String method = StringUtils.substringAfterLast(name, ".");

							// A receiver the catalog knows as a class marks a static call, so
							// "Cls.m" becomes "<class path of Cls>.m". Any other receiver is
							// treated as a variable and typed from its definition.
							final String path =  getClassCatalog().getClassPath(instance, pathSelectionFilter);
							if (path != null) {
								// this is the static method calls
								elem.setAttribute("qualified-name", path + "." + method);
							} else {
								// this is object based method calls
								final TypeDeclaration def = reverseFindDefinition(elem, instance, elem, support);
								if (def != null)  {
									final String type = def.getElem().getAttribute("type");
									elem.setAttribute("qualified-name", type + "." + method);
								
									if (parent.testName(new String[] {"executable-identifier"})) {
										moveToTempVar(ccTempVarNumber, ast, ccChanged, elem, name);
									}
								} else {
									support.showError("Invalid Dotted Expression", elem.getElementLocator());
								}
							}
							// Every dotted argument reaches this call, including one just reported
							// as an invalid dotted expression. removeNesting then uses the
							// qualified-name if one was set above.
							moveToTempVar(ccTempVarNumber, ast, ccChanged, elem, name);
							
						} else if (!elem.hasPrevious()) {
							moveToTempVar(ccTempVarNumber, ast, ccChanged, elem, name);
						}
					}
				}

				// Three cases: a string-literal receiver, a name with exactly one qualifier such
				// as "a.m", and an unqualified name, which is taken as a method of the current
				// class.
				private void moveToTempVar(final ContentContainer<Integer> ccTempVarNumber, final ASTDocument ast,
						final ContentContainer<Boolean> ccChanged, final ASTElement elem, final String name) {

					// A string receiver is typed java.lang.String here, whatever the language. It
					// is moved only when it opens a dot; otherwise nothing happens.
					if (elem.testName("double-quoted-string")) {
						if (elem.hasParent("dot") && !elem.hasPrevious()) {
							final String returnType = "java.lang.String";
							final ContentContainer<Boolean> ccFound = new ContentContainer<Boolean>(false);
							// The literal is replaced by a temp placeholder, and the dot is then
							// merged into one call on that placeholder.
							final ASTElement assignVar = externalizeElement(elem, ccChanged, ccFound, returnType, support);
							if (assignVar != null) {
								ExternalizeNestedCallsImpl.this.collapseDottedExpression(assignVar, support);
							} else {
								final ASTElement parent = elem.getParent();
								support.showError("Unable to find static method 5", parent.getElementLocator());
							}
						}
					} else if (name.contains(".")) {
						final String instance = StringUtils.substringBeforeLast(name, ".");
						final String method = StringUtils.substringAfterLast(name, ".");

						// Only a single-segment receiver is handled; "a.b.m" is reported as an
						// unprocessed instance path.
						if (!instance.contains(".")) {
							// static or instantiation
							final TypeDeclaration def = reverseFindDefinition(elem, instance, elem, support);

							// When no definition is found for the receiver, nothing is moved and
							// no error is shown.
							if (def != null) {
								// typeElem and path come from the same definition; typeElem is
								// used only on the variable path.
								final ASTElement typeElem = def.getElem();
								final String path = def.getPath();

								// For a static call, the qualified name is the definition's path
								// plus the method. The first catalog declaration supplies the
								// resolved return type.
								if (def.getType() == TypeDefinition.STATIC_METHOD) {
									final String qname = path + "." + method;
									final List<MethodDeclaration> md = getClassCatalog().getMethod(qname, support);
									if (md != null && !md.isEmpty()) {
										final String returnType = md.get(0).getReturnType().getResolvedName();
										// Both branches externalize the call with that return type
										// and merge the resulting dot; they differ only in the
										// error label.
										if (elem.hasParent("dot")) {
											final ASTElement assignVar = removeNesting(ccTempVarNumber, elem, method, returnType, ccChanged);
											if (assignVar != null) {
												ExternalizeNestedCallsImpl.this.collapseDottedExpression(assignVar, support);
											} else {
												final ASTElement parent = elem.getParent();
												support.showError("Unable to find static method return type 1", parent.getElementLocator());
											}
										} else {
											final ASTElement assignVar = removeNesting(ccTempVarNumber, elem, method, returnType, ccChanged);
											if (assignVar != null) {
												ExternalizeNestedCallsImpl.this.collapseDottedExpression(assignVar, support);
											} else {
												final ASTElement parent = elem.getParent();
												support.showError("Unable to find static method return type 3", parent.getElementLocator());
											}
										}
									} else {
										// The qualified name is reported with the file name when
										// the catalog has no declaration for it.
										support.showError("Unable to find static method 2/" + fileName, qname);
									}
								} else if (typeElem != null ) {
									// The placeholder type is written onto the definition element
									// itself, so later lookups of the same variable see
									// "unresolved.type".
									if (!typeElem.hasAttribute("type")) {
										typeElem.setAttribute("type", "unresolved.type");
									}
									final String type = typeElem.getAttribute("type");
									// The receiver's type is passed as type, so removeNesting can
									// look up type.method when the call has no qualified-name.
									final ASTElement assignVar = removeNesting(ccTempVarNumber, elem, method, type, ccChanged);
									if (assignVar != null) {
										// The placeholder is merged only when it is the receiver
										// of a dot; otherwise it stays a plain identifier.
										if (assignVar.hasParent("dot")) {
											ExternalizeNestedCallsImpl.this.collapseDottedExpression(assignVar, support);
										} 
									} else {
										support.showError("assign is NULL/" + fileName, elem.getElementLocator());
									}
								} else {
									support.showError("Type is NULL", elem.getElementLocator());
								}
							}
						} else {
							support.showError("Instance path unprocessed", instance);
						}
					} else {
						// unqualified method of the current class
						final String packagePath = getPackagePath(ast.getElementList());
						// For package "a.b", class "C" and call "run", the lookup inside
						// removeNesting is for "a.b.C.run".
						final String className = getClassName(elem, fileName);
						final String classPath = packagePath + "." + className;
						// The result is not checked here, so a failure shows up only as an entry
						// in the missing-methods set.
						removeNesting(ccTempVarNumber, elem, name, classPath, ccChanged);
					}
				}

				// Picks a return type for elem and externalizes it. With a qualified name: no
				// declaration gives "unresolved.type"; one declaration gives its type; several
				// declarations give the first one's type, with a status message when their
				// resolved return types differ.
				private ASTElement removeNesting(final ContentContainer<Integer> ccTempVarNumber, final ASTElement elem,
						final String method, final String type, final ContentContainer<Boolean> ccChanged) {
					final ContentContainer<Boolean> ccFound = new ContentContainer<Boolean>(false);
					final String text = elem.getAttribute("text");

					// A dotted text whose receiver the catalog knows as a class gets
					// qualified-name "<class path>.method". A variable receiver stays without one
					// and falls through to the type-based lookup below.
					if (text.contains(".") && !elem.hasAttribute("qualified-name")) {
						final String instance = StringUtils.substringBeforeLast(text, ".");
						final String methodName = StringUtils.substringAfterLast(text, ".");

						final String typeName = getClassCatalog().getClassPath(instance, pathSelectionFilter);
						if (typeName != null) {
							elem.setAttribute("qualified-name", typeName + "." + methodName);
						}
					}

					if (elem.hasAttribute("qualified-name")) {
						final String qname = elem.getAttribute("qualified-name");
						final List<MethodDeclaration> mdSet = getClassCatalog().getMethod(qname, support);
						// An empty catalog result still externalizes the call with unresolved.type
						// and sets ccFound, so the name is not recorded as missing.
						if (mdSet.size() == 0) {
							final String returnType = "unresolved.type"; 
							return externalizeElement(elem, ccChanged, ccFound, returnType, support);
						} else if (mdSet.size() == 1) {
							// getReturnType turns a missing resolved name into unresolved.type, so
							// a declaration without a return type is still externalized.
							final String returnType = getReturnType(mdSet.get(0), support);
							return externalizeElement(elem, ccChanged, ccFound, returnType, support);
						} else {
							// Counts the distinct resolved return types. Two overloads that both
							// return java.lang.String give one type and no message.
							final Set<String> returnTypes = new HashSet<String>();
							for (MethodDeclaration md :mdSet) {
								returnTypes.add(md.getReturnType().getResolvedName());
							}
							if (returnTypes.size() == 1) {
								final String returnType = getReturnType(mdSet.get(0), support);
								return externalizeElement(elem, ccChanged, ccFound, returnType, support);
							} else {
								// When overloads disagree, only a status message is shown, and the
								// first declaration's type is still used.
								support.showStatus("Multiple Method Declarations", qname);
								final String returnType = getReturnType(mdSet.get(0), support);
								return externalizeElement(elem, ccChanged, ccFound, returnType, support);
							}
						}
					} else {
						// Without a qualified name, a constructor's type is the class path of the
						// method name. Otherwise the first declaration of type.method whose name
						// equals method is used.
						if (isConstructor(elem)) {
							// For a constructor, the type is the class path that the filter gives
							// for the method name itself, such as the full path of "ArrayList".
							final String returnType = getClassCatalog().getClassPath(method, pathSelectionFilter);
							if (returnType != null) {
								return externalizeElement(elem, ccChanged, ccFound, returnType, support);
							} else {
								support.showError("Unable to from class path", method);
							}	
						} else {
							// For type "a.b.C" and method "run", this looks up "a.b.C.run". The
							// loop below returns at the first declaration named exactly "run".
							final List<MethodDeclaration> methods = getClassCatalog().getMethod(type + "." + method, support);

							if (methods.isEmpty()) {

								return externalizeElement(elem, ccChanged, ccFound, "unresolved.type", support);
							} else if (methods != null) {
								for (MethodDeclaration md : methods) {
									if (md.getName().equals(method)) {
										final String returnType = getReturnType(md, support);
										return externalizeElement(elem, ccChanged, ccFound, returnType, support);
									}
								}
							}
						}
					}
					// Reached only when no branch returned: a constructor whose class path is
					// unknown, or no declaration with a matching name. The name is then added to
					// the language's missing-methods set, which is saved as JSON at the end.
					if (!ccFound.getValue()) {
						// The set comes from the shared MissingMethods instance, keyed by
						// language. As a SortedSet, it holds each name once, in sorted order.
						final SortedSet<String> setMissingMethods = MissingMethods.getInstance().getMethods(getLanguage());
						setMissingMethods.add(type + "." + method);
					}
					// null means nothing was externalized. The callers above report it as an
					// error, except the unqualified-method case, which ignores it.
					return null;
				}
			});
		} while(ccChanged.getValue());
		
		
		// move arithmetic expressions in parameters to temp vars
		ast.getElementList()
		.retain(new String[] {"item"})
		.getChildren("plus", "minus", "multiply", "divide", "modulus")
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// The anchor only checks that the expression sits inside an assignment or a call.
				// externalizeElement picks its own insertion point, and an expression outside both
				// is left in place.
				final ASTElement anchor = elem.getLastAncestor("eq-assign", "executable-identifier");
				if (anchor != null) {
					// The type is the alphabetically first type among the identifiers under the
					// expression. Operands typed int and double give double; with no typed
					// identifiers, the type is int.
					final SortedSet<String> types = new TreeSet<String>(elem.getDescendants("identifier").getAttribute("type"));
					final String returnType;
					if (!types.isEmpty()) {
						returnType = types.first();
					} else {
						returnType = "int";
					}

					final ContentContainer<Boolean> ccFound = new ContentContainer<Boolean>(false);
					externalizeElement(elem, ccChanged, ccFound, returnType, support);
				}
			}
		});

		// A string literal that is the receiver of a dot is moved into a temp var and the dot is
		// merged into "tmp.m". If nothing was externalized, collapseDottedExpression receives null
		// and reports it.
		ast.getElementList()
		.retain(new String[] {"dot"})
		.getChildren("double-quoted-string", "single-quoted-string")
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				final ASTElement anchor = elem.getLastAncestor("eq-assign", "executable-identifier");
				if (anchor != null) {
					final SortedSet<String> types = new TreeSet<String>(elem.getDescendants("identifier").getAttribute("type"));
					final String returnType;
					if (!types.isEmpty()) {
						returnType = types.first();
					} else if (getLanguage().equals("java")) {
						returnType = "java.lang.String";
					}  else {
						returnType = "string";
					}

					final ContentContainer<Boolean> ccFound = new ContentContainer<Boolean>(false);

					final ASTElement item = externalizeElement(elem, ccChanged, ccFound, returnType, support);

					collapseDottedExpression(item, support);
				}
			}
		});

		// extract instances of non-immutable nested calls into assignments
		if (processingMode == ProcessingMode.EXTENDED_LIFECYCLE) {	
			ast.getElementList()
			.retain(new String[] {"executable-identifier"})

			.process(new ASTCustomProcessor() {
				@SuppressWarnings("unchecked")
				@Override
				public void process(final ASTElement elem) {
					// Only calls nested under a dot or inside another call are checked.
					if (elem.hasAncestor(new String[] {"dot", "executable-identifier"})) {

						final String text = elem.getAttribute("text");
						final String instance = StringUtils.substringBeforeLast(text, ".");
						final String method = StringUtils.substringAfterLast(text, ".");
						// The receiver must be a single name that is not a class, so only calls on
						// variables are considered; a static call such as Cls.m is skipped.
						if (text.contains(".") && !instance.contains(".") && ! getClassCatalog().hasClass(instance)) {
							final TypeDeclaration def = reverseFindDefinition(elem, instance, elem, support);

							if (def != null) {
								// The class path is read from the definition itself; an empty one
								// skips the call.
								final String classPath = def.getAttribute("type");
								if (!classPath.isEmpty()) {
									final List<MethodDeclaration> methods = getClassCatalog().getMethod(classPath + "." + method, support);
									if (methods.size() != 0) {
										final MethodDeclaration methodDef = methods.get(0);
										// The first catalog declaration decides. Only a method not
										// marked immutable gets a copy of its receiver inserted.
										if (!methodDef.isImutable()) {
											// The definition element's text becomes the first lhs
											// identifier, and its type attribute types both lhs
											// identifiers. The assignment gives the receiver a new
											// SSA name for its own value.
											final String returnType = def.getElem().getAttribute("text");
											final String resolvedReturnType = def.getElem().getAttribute("type");

											// create assignment
											final ASTElement assign = generateDotExtractedAssignment(elem, instance, returnType, resolvedReturnType);

											// insert assignment in program
											ASTElement anchor;
											// The anchor is the statement holding the outermost
											// rhs, else the outermost call, else the element
											// itself.
											if (elem.hasAncestor("rhs")) {
												// The parent of the outermost rhs is the outermost
												// assignment around elem, so the copy comes before
												// the whole statement.
												anchor = elem.getLastAncestor("rhs").getParent();
											} else if (elem.hasAncestor("executable-identifier")){
												anchor = elem.getLastAncestor("executable-identifier");
											} else {
												anchor = elem;
											}

											// Inside a condition, the assignment goes before the
											// statement that owns the condition, such as the whole
											// if, rather than inside the condition.
											if (anchor.hasAncestor(new String[] {"condition"})) {
												final ASTElement logic = anchor.getFirstAncestor(new String[] {"condition"}).getParent();
												assign.insertBefore(logic);
											} else {
												assign.insertBefore(anchor);
											}
										}
									}
								}
							}
						}
					}
				}
			});
		}
		
		// split chained calls by assigning the first call to a temp var
		ast.getElementList()
		.retain(new String[] {"dot"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				final ASTList children = elem.getChildren("executable-identifier");
				// Only a dot made of exactly two calls, as in a().b(), is split; a dot with any
				// other child is skipped.
				if (children.size() == 2 && children.size() == elem.getChildren().size()) {
					final ASTElement methodToBeExternalized = children.get(0);
					final ASTElement methodToBeModified = children.get(1);
					if (!methodToBeExternalized.hasAttribute("qualified-name")) {
						final String name = methodToBeExternalized.getAttribute("text");
						final String path;
						// A dotted first call is qualified only when its receiver is a known
						// class; "C.m" becomes "<class path of C>.m".
						if (name.contains(".")) {
							final String instance = StringUtils.substringBeforeLast(name, ".");
							final String method = StringUtils.substringAfterLast(name, ".");

							if (getClassCatalog().containsClassName(instance, pathSelectionFilter)) {
								final String classPath = getClassCatalog().getClassPath(instance, pathSelectionFilter);
								path =  classPath + "." + method;
							} else {
								path = null;
							}
						} else {
							
							// An undotted first call is resolved as a class name, which fits
							// constructor calls. If the catalog cannot place it, it is reported
							// here and reported again below for lacking a qualified-name.
							path =  getClassCatalog().getClassPath(name, pathSelectionFilter);
						}
						
						if (path != null && !path.isEmpty()) {
							methodToBeExternalized.setAttribute("qualified-name", path);
						} else {
							support.showError("Unable to resolve", name);
						}
					} 
				
					if (methodToBeExternalized.hasAttribute("qualified-name")) {
						final String qualifiedName = methodToBeExternalized.getAttribute("qualified-name");
						final List<MethodDeclaration> methods = 
								getClassCatalog().getMethod(qualifiedName
										, support);
						
						// Constructors are tested first, so the method list is not used for them.
						if (isConstructor(methodToBeExternalized)) {
							// One temp name is drawn per split chain, only after the constructor
							// test passes.
							final String tempVar = getTempVarName();
							// The declared return type is the simple name; for
							// "java.util.ArrayList" it is "ArrayList". A qualified name that names
							// the constructor, "java.util.ArrayList.ArrayList", resolves to its class.
							final String returnType = StringUtils.substringAfterLast(qualifiedName, ".");
							final String resolvedReturnType = qualifiedName.endsWith("." + returnType + "." + returnType)
									? StringUtils.substringBeforeLast(qualifiedName, ".") : qualifiedName;
							
							// The first call moves into the new assignment's rhs here, leaving the
							// dot with only the second call.
							final ASTElement assign = generateIsolatedAssignment(methodToBeExternalized, tempVar, returnType, resolvedReturnType);
							final ASTElement anchor;
							// The assignment goes before the outermost enclosing assignment or
							// return. Failing that, it goes before the outermost call, then the
							// dot's previous sibling, then the dot itself.
							if (elem.hasAncestor("eq-assign", "return")) {
								anchor = elem.getLastAncestor("eq-assign", "return");
							} else if (elem.hasAncestor("executable-identifier")) {
								anchor = elem.getLastAncestor("executable-identifier");
							} else if (elem.hasPrevious()) {
								anchor = elem.getPrevious();
							} else {
								anchor = elem;
							}
							assign.insertBefore(anchor);

							// With temp t1 and second call b, b becomes t1.b. Since the first call
							// has left the dot, removing the dot puts the call t1.b in its place.
							final String target = methodToBeModified.getAttribute("text");
							final String targetNew = tempVar + "." + target;

							methodToBeModified.setAttribute("text", targetNew);
							// original-text keeps the name the call had before the temp-var prefix
							// was added.
							methodToBeModified.setAttribute("original-text", target);

							elem.removeElementPreserveChildren();

						} else if (!methods.isEmpty()) {
							// A non-constructor takes the declared and resolved return types of
							// the first catalog declaration.
							final String tempVar = getTempVarName();
							
							final MethodDeclaration md = methods.get(0);
							final ParameterType returnTypeDef = md.getReturnType();

							final String returnType = returnTypeDef.getDeclaredName();
							final String resolvedReturnType = returnTypeDef.getResolvedName();
							
							final ASTElement assign = generateIsolatedAssignment(methodToBeExternalized, tempVar, returnType, resolvedReturnType);
							final ASTElement anchor;
							if (elem.hasAncestor("eq-assign", "return")) {
								anchor = elem.getLastAncestor("eq-assign", "return");
							} else if (elem.hasAncestor("executable-identifier")) {
								anchor = elem.getLastAncestor("executable-identifier");
							} else if (elem.hasPrevious()) {
								anchor = elem.getPrevious();
							} else {
								anchor = elem;
							}
							assign.insertBefore(anchor);

							final String target = methodToBeModified.getAttribute("text");
							final String targetNew = tempVar + "." + target;

							methodToBeModified.setAttribute("text", targetNew);
							methodToBeModified.setAttribute("original-text", target);

							elem.removeElementPreserveChildren();
						} else {
							// A non-constructor with no catalog declaration is reported, and the
							// dot is left unsplit.
							support.showError("Unable to find method in class catalog", qualifiedName);
						}
					} else {
						support.showError("Element Does not have Qualified Name", methodToBeExternalized.getElementLocator());
					}
				}
			}
		});
	
	
		// move method calls out of return statements
		ast.getElementList()
		.retain(new String[] {"return"})
		.getFirstChild(new String[] {"executable-identifier"})
		.getParent()
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// Applied to returns whose first child is a call, with the same rewrite as the
				// constructor pass: "return f()" becomes "t = f()" followed by "return t".
				final String varName = getTempVarName();
				final ASTElement assign =  
				elem
				.wrapAllChildren("rhs")
				.wrap("eq-assign")
				.setAttribute("option", getNestedLabel(elem));

				assign
				.createAndAppendAsFirstChild("lhs")
				.createAndAppend("identifier")
				.setAttribute("text", varName);

				elem
				.createAndAppendAsFirstChild("identifier")
				.setAttribute("text",varName)
				.setAttribute("line-count", elem.getAttribute("line-count"));

				assign.detachFromParent();
				assign.insertBefore(elem);
				// Here the return element itself is passed, so the return, not the call, gets the
				// temp-var sub-type.
				decorateTempVar(assign, support, elem);
			}
		});
		
		// move remaining executable identifiers with parameters to separate lines
		ast.getElementList()
		.reverseOrder()
		.retain(new String[] {"executable-identifier"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				
				if (elem.hasAncestor(new String[] {"executable-identifier"})) {
					// The list is walked from its end, and each call still inside another call is
					// moved out with unresolved.type. The same container serves as both the
					// changed flag and the found flag.
					externalizeElement(elem, ccChanged, ccChanged, "unresolved.type", support);
				}
			}
		});

		// error check for remaining nested method calls
		ast.getElementList()

		.retain(new String[] {"executable-identifier"})
		.process(new ASTCustomProcessor() {
			// Any call still nested inside another call at this point is reported.
			@Override
			public void process(ASTElement elem) {
				if 	(elem.hasAncestor(new String[] {"executable-identifier"})) {
					support.showError("Nested Method Not Externalized", elem.getElementLocator());
				}
			}
		});

		// export missing methods data
		support.saveToJson("target-json", MissingMethods.getInstance().getMethods(getLanguage()));

		
		// Java output is saved by class path; other languages are serialized to the file that
		// mirrors the source under the target folder, one per source file.
		if (getLanguage().equals("java")) {
			saveAstAsClassPath(support, ast, "target-path");
		} else {
			final PrintWriter out = support.getMirroredPrintWriter();
			out.print(ast.serialize(true));
			support.flushAndClose(out);
		}

		return new TaskStatus();
	}

	@SuppressWarnings("unused")
	private void externalizeAssignemtsWithinConditions(final ITaskSupport support, final String fileName, final ASTDocument ast) {

		ast
		.getElementList()
		.retain(new String[] {"condition"})
		.getDescendants(new String[] {"eq-assign"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement elem) {
				final ASTElement clazz = elem.getFirstAncestor(new String[] {"class"});
				if (clazz != null) {
					final ASTElement body =
					clazz.getFirstChild("body");
					if (body != null) {
						final String funcName = getTempFuncName();
						final String packagePath = getPackagePath(ast.getElementList());
						final String className = getClassName(elem, fileName);
						final String classPath = packagePath + "." + className;

						final ASTElement call = 
						elem.createElement("executable-identifier")
						.setAttribute("text", funcName)
						.setAttribute("qualified-name", classPath + "." + funcName);
						call.insertBefore(elem);

						final ASTElement newMethod = body.createAndAppend("method");
						newMethod.setAttribute("text", funcName);

						final ASTElement callParams = call.createAndAppend("left-parens");
						final ASTElement methodParams = newMethod.createAndAppend("left-parens");

						elem
						.getDescendants(new String[] {"identifier"})
						.process(new ASTCustomProcessor() {
							@Override
							public void process(final ASTElement elem) {
								final ASTElement methodItem = methodParams.createAndAppend("item");
								setType(methodItem.createAndAppend("identifier").setAttribute("text", elem.getAttribute("type"))
										, elem.getAttribute("type"));
								setType(methodItem.createAndAppend("identifier").setAttribute("text", elem.getAttribute("text"))
										, elem.getAttribute("type"));

								final ASTElement callItem = callParams.createAndAppend("item");
								setType(callItem.createAndAppend("identifier").setAttribute("text", elem.getAttribute("text"))
										, elem.getAttribute("type"));
							}
						});

						final ASTElement newMethodBody = newMethod.createAndAppend("body");
						newMethodBody.detachAndAppendAsChild(elem);
					} else {
						support.showError("Class Body Expected", clazz.getElementLocator());
					}
				} else {
					support.showError("Class Ancestor Expected", elem.getElementLocator());
				}
			}
		});
	}

	/**
	 * Any element carrying a constructor attribute counts, whatever the attribute's value.
	 */
	private boolean isConstructor(final ASTElement elem) {
		return elem.hasAttribute("constructor");
	}

	/**
	 * Builds "returnType name = name" with a new SSA name for the lhs, copying elem's line and
	 * position onto every new node.
	 */
	private ASTElement generateDotExtractedAssignment(final ASTElement elem, final String name,
			final String returnType, final String resolvedReturnType) {
		final ASTElement assign = elem.createElement("eq-assign").setAttribute("option", getNestedLabel(elem));
		final ASTElement lhs = assign.createAndAppend("lhs");

		final ASTElement rhs = assign.createAndAppend("rhs");
		setType(lhs.createAndAppend("identifier").setAttribute("text", returnType), resolvedReturnType);
		setType(lhs.createAndAppend("identifier").setAttribute("text", name).setAttribute("ssa", ssaGenerator.getName(name)), resolvedReturnType);
		rhs.createAndAppend("identifier").setAttribute("text", name);

		assign.getDescendantsOrSelf().process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement item) {
				item.setAttribute("line-count", elem.getAttribute("line-count"));
				item.setAttribute("start-position", elem.getAttribute("start-position"));
				item.setAttribute("end-position", elem.getAttribute("end-position"));
			}
		});
		return assign;
	}

	/**
	 * Builds "returnType name = <elem>"; elem is moved under rhs, so it leaves its old place.
	 */
	private ASTElement generateIsolatedAssignment(final ASTElement elem, 
			final String name,
			final String returnType, final String resolvedReturnType) {
		final ASTElement assign = elem.createElement("eq-assign").setAttribute("option", getNestedLabel(elem));
		final ASTElement lhs = assign.createAndAppend("lhs");

		final ASTElement rhs = assign.createAndAppend("rhs");
		setType(lhs.createAndAppend("identifier").setAttribute("text", returnType), resolvedReturnType);
		setType(lhs.createAndAppend("identifier").setAttribute("text", name).setAttribute("ssa", ssaGenerator.getName(name)), resolvedReturnType);
		rhs.detachAndAppendAsChild(elem);

		assign.getDescendantsOrSelf().process(new ASTCustomProcessor() {
			@Override
			public void process(final ASTElement item) {
				item.setAttribute("line-count", elem.getAttribute("line-count"));
				item.setAttribute("start-position", elem.getAttribute("start-position"));
				item.setAttribute("end-position", elem.getAttribute("end-position"));
			}
		});
		return assign;
	}

	/**
	 * An lhs with more than one non-modifier child is a declaration, such as "int x" but not "x".
	 * In method "run", x and calls on x in the assignment and in the elements after it become
	 * "run__x" and "run__x.m". The old text is kept in original-text.
	 */
	private void scopeMethodVariables(ASTDocument ast) {
		
		ast.getElementList().retain(new String[] {"lhs"})
		.process(new ASTCustomProcessor() {
			@Override
			public void process(ASTElement elem) {
				// Modifiers are left out of the count, so an lhs of a modifier and x alone is not
				// a declaration, while a modifier, int and x is.
				final boolean isScopedVariable = elem.getChildren().removeElementFromList(new String[] {"modifier"}).size() > 1;
				final boolean isWithinMethod = elem.hasAncestor(new String[] {"method"});
				
				if (isScopedVariable && isWithinMethod) {
					final String methodName = elem.getFirstAncestor(new String[] {"method"}).getAttribute("text");
					// The variable name is the lhs's last child, x in int x.
					final String varName = elem.getLastChildText();

					// Renaming starts at the lhs's parent and covers its later siblings; earlier
					// siblings keep the unprefixed name.
					final ASTList following = elem.getParent().getNextElementsAndSelf();
					following.getDescendantsOrSelf(new String[] {"executable-identifier"}).process(new ASTCustomProcessor() {
						@Override
						public void process(ASTElement elem) {
							final String text = elem.getAttribute("text");
							
							// prefix calls on the scoped variable with the method name
							if (text.contains(".")) {
								// x.m has receiver x and is renamed; x.y.m has receiver x.y and is
								// not.
								final String textVar = StringUtils.substringBeforeLast(text, ".");
										
								if (textVar.equals(varName)) {
									elem.setAttribute("original-text", text);
									elem.setAttribute("text", methodName + "__" + text);
								}
							}
						}
					});

					// Only identifiers whose text equals the variable name exactly are renamed, so
					// an identifier with text x.y is left as it is.
					following.getDescendants(new String[] {"identifier"}).retainWithAttributes("text", varName).process(new ASTCustomProcessor() {
						@Override
						public void process(ASTElement elem) {
							final String text = elem.getAttribute("text");
							elem.setAttribute("original-text", text);
							elem.setAttribute("text", methodName + "__" + text);
						}
					});
				}
			}
		});
	}

	/**
	 * Moves elem into a new temp-var assignment and leaves an identifier with the temp name in its
	 * place. It acts only when elem is the first of its siblings and has an executable-identifier,
	 * eq-assign or dot ancestor; otherwise it returns null and changes nothing. The outermost such
	 * ancestor is the insertion point, so the assignment lands before the whole statement.
	 */
	private ASTElement externalizeElement(final ASTElement elem, final ContentContainer<Boolean> ccChanged,
			final ContentContainer<Boolean> ccFound, final String returnType, ITaskSupport support) {
		if (!elem.hasPrevious()) {
			final ASTElement top = elem.getLastAncestor(new String[] {"executable-identifier", "eq-assign", "dot"});
			if (top != null) {
				final String varName = getTempVarName();
				final ASTElement var = 
				elem.createElement("identifier")
				.setAttribute("text",  varName);
				// The placeholder is inserted before elem is detached, so it takes elem's exact
				// position.
				var.insertBefore(elem);
				elem.detachFromParent();

				final ASTElement assign = elem.createElement("eq-assign").setAttribute("option", getNestedLabel(elem));
				final ASTElement lhs = assign.createAndAppend("lhs");

				final ASTElement rhs = assign.createAndAppend("rhs");
				// The lhs holds a type identifier and then a name identifier with a new SSA name,
				// such as "java.lang.String t3" for returnType java.lang.String and temp t3.
				setType(lhs.createAndAppend("identifier").setAttribute("text", returnType), returnType);
				setType(lhs.createAndAppend("identifier").setAttribute("text", varName).setAttribute("ssa", ssaGenerator.getName(varName)), returnType);

				// support is null in both calls; decorateTempVar does not use it.
				decorateTempVar(assign, null, elem);
				decorateTempVar(var, null, elem);

				rhs.appendChild(elem); //detached at begining of this method

				// The placeholder now sits where elem was, so its parent decides the anchor.
				final ASTElement parent = var.getParent();
				final ASTElement anchor;
				
				if (parent.testName(new String[] {"dot"})) {
					// If the placeholder is now the receiver of a dot, the dot is merged into one
					// call such as "tmp.m", and the assignment goes before that merged call
					// instead.
					anchor = collapseDottedExpression(var, support);	
				}else {
					anchor = top;
				}

				// A failed insert is only logged at debug level; both flags are still set and the
				// placeholder is still returned.
				try {
					assign.insertBefore(anchor);
				} catch (Exception e) {
					CoreLogger.debug("Illegal Insert", new Object[] {elem.getElementLocator()});
				}
				
				ccChanged.setValue(true);
				ccFound.setValue(true);

				return var;
			} 
		} 
		return null;
	}

	
	private String getNestedLabel(final ASTElement elem) {
		final String id = "nested-label-" + idGenerator.getId(elem);
		if (id.equals("nested-label-n22")) {
			int i = 1;
		}
		return id;
	}

	/**
	 * A declaration without a resolved return type is reported and typed "unresolved.type".
	 */
	private String getReturnType(final MethodDeclaration md, ITaskSupport support) {
		final String returnType;
		// A null resolved name is reported under the method's name and replaced, so callers always
		// receive a non-null type.
		if (md.getReturnType().getResolvedName() == null) {
			support.showError("Unable to find return type", md.getName());
			returnType = "unresolved.type";
		} else {
			returnType = md.getReturnType().getResolvedName();
		}
		return returnType;
	}

	/**
	 * Applies copyAttributeRecursive between assign and elem for line count and both positions,
	 * then marks elem as a temp var.
	 */
	private void decorateTempVar(final ASTElement assign, final ITaskSupport support,
			final ASTElement elem) {

		ASTUtilities.copyAttributeRecursive(assign, elem, "line-count");
		ASTUtilities.copyAttributeRecursive(assign, elem, "end-position");
		ASTUtilities.copyAttributeRecursive(assign, elem, "start-position");

		elem.setAttribute("sub-type", "temp-var");
	}

	/**
	 * Merges a dot of identifier "v" and call "m" into one call "v.m" and returns that call, with
	 * "m" kept in original-text. In every other case it reports an error and returns elem
	 * unchanged, which is null when null is passed.
	 */
	private ASTElement collapseDottedExpression(final ASTElement elem, final ITaskSupport support) {
		if (elem != null) {
			final ASTElement parent = elem.getParent();
			if (parent != null) {
				if (parent.testName(new String[] {"dot"})) {
					final ASTElement firstChild = parent.getFirstChild();
					final ASTElement lastChild = parent.getLastChild();

					// For dot(identifier t2, call update), the call becomes t2.update with
					// original-text update. A dot whose first child is not an identifier, or whose
					// last child is not a call, is reported.
					if (firstChild.testName(new String[] {"identifier"}) && lastChild.testName(new String[] {"executable-identifier"})) {
						final String nameVar = firstChild.getAttribute("text");
						final String nameMethod = lastChild.getAttribute("text");
						final String combinedName = nameVar + "." + nameMethod;

						lastChild.setAttribute("original-text", nameMethod);

						lastChild.setAttribute("text", combinedName);
						firstChild.detachFromParent();
						// Removing the dot moves its remaining child, the merged call, into the
						// dot's place.
						parent.removeElementPreserveChildren();
						return lastChild;
					} else {
						support.showError("Identifier first child expected", elem.getElementLocator());
					}
				} else {
					support.showError("Unattached Element", elem.getElementLocator());
				}
			} else {
				support.showError("Non Dotted Expression passed", elem.getElementLocator());
			}
		} else {
			support.showError("collapseDottedExpression/NULL Element passed", "");

		}
		return elem;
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
