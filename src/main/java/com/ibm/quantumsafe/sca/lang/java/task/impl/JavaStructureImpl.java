/*
 * Turns the token elements of one Java source into a nested structure tree, then stores metrics
 * and the tree as task outputs. execute runs a fixed chain of passes over the ASTJava element
 * list: it drops comments and whitespace, records metrics, balances brackets, groups generics,
 * declarations, control flow, operators and assignments, and finally rewrites compound and chained
 * assignments into plain ones. Each pass matches names and sibling positions made by earlier
 * passes, so reordering them changes the tree, and updateElementList is called after passes that
 * insert or move elements.
 */
package com.ibm.quantumsafe.sca.lang.java.task.impl;

import com.turandot.common.analysis.ASTJava;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTCustomProcessor;
import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.config.TreeResolverConfig;
import com.turandot.framework.constants.CoreConstants;
import com.turandot.framework.enumeration.DisplayType;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.ContentContainer;
import com.turandot.framework.utilities.analysis.MetricsCollection;
import com.turandot.framework.utilities.analysis.MetricsItem;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

@SuppressWarnings("nls")
public class JavaStructureImpl extends SSAGraphModelImpl implements IStandaloneTask, CoreConstants {
    /**
     * Display settings passed to resolveBinaryTree when a bracketed name is flattened into one
     * text value near the end of execute.
     */
    final TreeResolverConfig trc = new TreeResolverConfig(DisplayType.PROGRAM_TEXT);

    /**
     * The detail flag is true only when the parameter reads true in any letter case; every other
     * value turns it off.
     */
    @Override
    public TaskStatus execute(final ITaskSupport support) throws Exception {
        //option definitions
        final boolean useDetailedResult = support.getParameterValue(PARAMETER_DETAIL_RESULTS).equalsIgnoreCase("true");
        support.showStatus("useDetailedResult", useDetailedResult);

        //read input file/stream
        final ASTJava ast = new ASTJava(support.getSource().getStream());

        // Comments, blanks and tabs are detached first, so the sibling tests in later passes see
        // only code tokens.
        ast.getElementList().retain(new String[] {
            "block-comment", "comment", "blank-character","tab"}).detachFromParent();

        //obtain reference to JSON file data
        final MetricsCollection metricsCollection = support.getOrCreateSupplementalJsonSource("target-json",MetricsCollection.class);
        // Metrics are taken here, after comments and whitespace are gone but while line-end
        // elements still exist; the same item is completed and saved at the end of execute.
        final MetricsItem mi = getMetricItem(support, ast.getElementList(),"java",metricsCollection);

        // Line ends are dropped only after the metrics step, so a statement spread over several
        // lines becomes one run of siblings.
        ast.getElementList().retain(new String[] {
            "eol", "lf"}).detachFromParent();
        ast.getElementList().retain(new String[] {
            "true", "false"}).renameElement("constant").setAttribute("type","boolean");
        ast.getElementList().retain(new String[] {
            "identifier"}).retainWithAttributes("text",new String[] {"null"}).renameElement("constant").setAttribute("type","java.lang.Object");

        // Balancing makes each opening element hold everything up to its matching close, so later
        // passes can handle a whole body or bracket group as one element.
        ast.getElementList().balanceInstruction("body",   "end-body");
        ast.getElementList().balanceInstruction("left-parens",  "right-parens");
        ast.getElementList().balanceInstruction("left-bracket", "right-bracket");

        // Generic arguments are grouped before lt is grouped as a comparison operator further
        // down, so List<String> is not read as a less-than.
        findGeneralizations(ast, support);

        ast.getElementList().retain(new String[] {"enum"}).process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                elem.adoptFollowingSibling(new String[] {});
                elem.adoptFollowingSibling(new String[] {});

                ASTElement elemEnum = elem.wrap("enumeration");

                ASTElement modifierElem = elemEnum.createElement("modifier");

                // Walks back over the modifier tokens before the enum; prev2 is read before the
                // move because detaching prev changes what getPrevious returns.
                for (ASTElement prev = elem.getPrevious(); ((prev != null) && prev.testName(modifers)); ) {
                	ASTElement prev2 = prev.getPrevious();

                	modifierElem.detachAndAppendAsChild(prev);

                	prev = prev2;
                }
            }
        });

        //adopt throws
        ast.getElementList().retain(new String[] {"throws"}).
        getNext(new String[] {"body","semicolon"}).
        getFirstPrevious(new String[] {"throws"}).
        adoptFollowingSiblingsToStopper(new String[] {"body", "semicolon"});

        //dot class is a special case
        ast.getElementList().retain(new String[] {"dot"}).
        getNext().
        retain(new String[] {"class"}).
        renameElement("identifier");

        //type declarations
        ast.getElementList().retain(new String[] {"class", "interface", "enum"}).
        adoptFollowingSiblingsToStopper(new String[] {"class", "interface", "enum"});

        // A semicolon is inserted after a body directly followed by an identifier, so
        // isolateStatements ends a statement at that body even though the source had no semicolon
        // there.
        ast.getElementList().retain(new String[] {"body"}).
        process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                if (elem.hasNextElement("identifier"))
                    elem.createElement("semicolon").insertAfter( elem );
            }
        });

        ast.updateElementList();

        ast.getElementList().isolateStatements("semicolon");

        // For new Foo(...), the element after new gets constructor=new and the new token is
        // detached, so Foo(...) is then grouped like a call.
        ast.getElementList().retain(new String[] {"new"}).getNext().process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                elem.getPrevious().detachFromParent();

                elem.setAttribute("constructor", "new");
            }
        });

        // Branches without braces get a created body: for if (a) x = 1; else ..., everything after
        // the condition up to else or else-if goes into it, so every branch has a body from here
        // on.
        ast.getElementList().retain(new String[] {"if","while","do-while","else","else-if"}).process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                elem.getParent();

                ASTElement condition = elem.getNext();
                if ((condition != null) && condition.testName("left-parens")) {
                    ASTElement next = condition.getNext();

                    if ((next != null) && !next.testName("body")) {
                        ASTElement body = elem.createElement("body");

                        body.insertBefore(next);
                        body.adoptFollowingSiblingsToStoppers(new String[] {"else","else-if"});
                    }
                }
            }
        });

        ast.defineCombinedTokens("end-for",new String[] {"end","for"});
        ast.defineCombinedTokens("end-if", new String[] {"end","if"});
        ast.defineCombinedTokens("else-if", new String[] {"else","if"});

        ast.adoptFollowingNamedSiblings("annotation", new String[] {"left-parens"});
        // Each keyword adopts its parenthesized condition before its body, so once the condition
        // is a child the body is the very next sibling.
        ast.adoptFollowingNamedSiblings("for", new String[] {"left-parens"});
        ast.adoptFollowingNamedSiblings("for", new String[] {"body"});
        ast.adoptFollowingNamedSiblings("while", new String[] {"left-parens"});
        ast.adoptFollowingNamedSiblings("while", new String[] {"body"});
        ast.adoptFollowingNamedSiblings("if", new String[] {"left-parens"});
        ast.adoptFollowingNamedSiblings("if", new String[] {"body"});
        ast.adoptFollowingNamedSiblings("else-if", new String[] {"left-parens"});
        ast.adoptFollowingNamedSiblings("else-if", new String[] {"body"});

        //balance
        ast.balanceInstruction("begin","end");

        ast.balanceInstruction("if","end-if");
        ast.balanceInstruction("for","end-for");
        ast.balanceByStopper(new String[] {"then", "else-if", "else"});

        //expressions
        ast.isolateCommaSeparatedFields();
        ast.groupOperators(new String[] {"colon"});

        //methods
        ast.adoptFollowingNamedSiblings("identifier", new String[] {"left-parens"});

        //grouping prefixes and postfixes
        ast.adoptFollowingNamedSiblings("identifier",new String[] {"minus-minus"});
        // Postfix ++ and -- join the identifier before them and an index bracket is taken by the
        // identifier before it, so a[i]++ is one operand when operators are grouped.
        ast.adoptFollowingNamedSiblings("identifier",new String[] {"plus-plus"});
        ast.adoptByFollowingSibling("pct", new String[] {"identifier"});
        ast.adoptByPreviousSibling("left-bracket", new String[] {"identifier"});
        ast.adoptFollowingNamedSiblings("not", new String[] {});

        // The order of these calls decides which operators are grouped first, so changing it
        // changes the tree shape.
        ast.groupOperators(new String[] {"dot"});
        ast.groupOperators(new String[] {"pointer-reference"});
        ast.groupOperators(new String[] {"plus"});
        ast.groupOperators(new String[] {"minus"});
        ast.groupOperators(new String[] {"mult"});
        ast.groupOperators(new String[] {"div"});
        ast.groupOperators(new String[] {"shift-left-equals"});
        ast.groupOperators(new String[] {"eq-compare"});
        ast.groupOperators(new String[] {"eq-identical"});
        ast.groupOperators(new String[] {"ne"});
        ast.groupOperators(new String[] {"ne-identical"});
        ast.groupOperators(new String[] {"lt"});
        ast.groupOperators(new String[] {"gt"});
        ast.groupOperators(new String[] {"le"});
        ast.groupOperators(new String[] {"ge"});
        ast.groupOperators(new String[] {"pipe"});
        ast.groupOperators(new String[] {"bang"});
        ast.groupOperators(new String[] {"or"});
        ast.groupOperators(new String[] {"and"});

        ast.processAssigns();

        //adopt package and import names
        ast.adoptFollowingSiblings(new String[] {"package", "import"});

        //adopt bodies
        ast.getElementList().retain(new String[] {"try", "catch"}).
        adoptFollowingSiblingsToStopper(new String[] {"catch"});

        //variable arity
        ast.getElementList().retain(new String[] {"ellipsis"}).
        renameElement("left-bracket").
        getFirstPrevious().
        adoptFollowingSibling(new String[] {});

        // A parenthesis group under an identifier marks it executable, such as a method name with
        // its parameters; a throws clause right after it is then taken in by that identifier.
        ast.getElementList().retain(new String[] {"left-parens"}).
        getParent().retain(new String[] {"identifier"}).
        renameElement("executable-identifier").
        getNext().
        retain(new String[] {"throws"}).
        adoptByPreviousSibling(new String[] {});

        ast.getElementList().retain(new String[] {"import"}).
        getFirstChild(new String[] {"dot"}).
        process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                // For import java.util.List, the dotted chain is resolved to one string, stored as
                // text, and its children dropped, leaving a single identifier.
                String imp = elem.resolveDottedExtression();

                elem.setAttribute("text", imp);

                elem.removeChildElements(new String[] {});

                elem.renameElement("identifier");
            }
        });

        //methods
        ast.getElementList().retain(new String[] {"body"}).
        getFirstPrevious().
        retain(new String[] {"executable-identifier"}).
        renameElement("method").
        adoptFollowingSibling(new String[] {});

        //casts
        ast.getElementList().retain(new String[] {"executable-identifier"}).
        getFirstPrevious().
        retain(new String[] {"left-parens"}).
        process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                // A parenthesis group right before an executable identifier, as in (Foo) bar(),
                // becomes a cast unless it sits under a dot element.
                if (!elem.hasParent("dot")) {
                    elem.renameElement("cast");
                }
            }
        });
        // The statement wrapper made by isolateStatements around a control keyword is removed, so
        // the keyword sits directly among its siblings.
        ast.getElementList().retain(new String[] {"if","else","while","do-while"}).
        getParent(new String[] {"statement"}).
        removeElementPreserveChildren();
        ast.getElementList().retain(new String[] {"if","else-if","while","do-while"}).
        getFirstChild(new String[] {"left-parens"}).
        renameElement("condition");

        ast.getElementList().retain(new String[] {"if","while","do-while"}).
        getFirstChild(new String[] {"body"}).
        renameElement("then");
        // An else directly after if, while or do-while is adopted by it, so the else branch ends
        // up inside that element after its then.
        ast.getElementList().retain(new String[] {"if","while","do-while"}).
        getNext().
        retain(new String[] {"else"}).
        adoptByPreviousSibling(new String[] {});

        ast.getElementList().retain(new String[] {"increment","decrement"}).
        getFirstPrevious().
        adoptFollowingSibling(new String[] {});
        // return takes all following siblings as its value, which the earlier statement split
        // keeps to the rest of that statement.
        ast.getElementList().retain(new String[] {"return"}).
        adoptFollowingSiblings(new String[] {});
        ast.removeEmptyElements("statement");
        // Consecutive modifiers are collected into one element: for public static, public has no
        // modifier before it and is wrapped, then static finds that modifier as its previous
        // sibling and is adopted into it.
        ast.getElementList().retain(modifers).
        process(new ASTCustomProcessor() {
            @Override public void process(ASTElement elem) {
        	ASTElement prev = elem.getPrevious();

        	if ((prev != null) && prev.testName("modifier")) {
        	    prev.adoptFollowingSibling(new String[] {});
        	} else {
        	    elem.wrap("modifier");
        	}
            }
        });

        // A statement made only of identifiers and modifiers, such as private int x;, is a
        // declaration without a value; it is renamed lhs and wrapped in an eq-assign.
        ast.getElementList().retain(new String[] {"identifier"}).
        getParent(new String[] {"statement"}).
        process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                if (elem.getChildren().size() == elem.getChildren("identifier", "modifier").size()) {
                    elem.renameElement("lhs").wrap("eq-assign");
                }
            }

        });

        // Chained assignments are split, innermost first because of the reverse order. For a = b =
        // 5, the b assignment sits under a's rhs: a copy of its value 5 is appended to that rhs,
        // then the b assignment moves after a's, giving a = 5 and b = 5.
        ast.getElementList().retain(new String[] {"eq-assign"}).
        reverseOrder().
        process(new ASTCustomProcessor() {
            @Override
            public void process(ASTElement elem) {
                if (elem.hasParent("rhs")) {
                    ASTElement clone = elem.getFirstChild("rhs").getFirstChild().clone(true);

                    ASTElement outerRhs = elem.getParent();
                    ASTElement outerAssign = outerRhs.getParent();

                    outerRhs.appendChild(clone);

                    elem.detachFromParent();
                    elem.insertAfter(outerAssign);
                }
            }
        });

        ast.updateElementList();

        ast.getElementList().retain(new String[] {"modifier"}).
        getDescendants(new String[] {"modifier"}).
        removeElementPreserveChildren();

        ast.getElementList().retain(new String[] {"statement"}).
        removeElementPreserveChildren();

        //unwrap parenthesized return values until none remain
        while (!ast.getElementList().retain(new String[] { "return" }).
            getFirstChild(new String[] { "left-parens" }).removeElementPreserveChildren().isEmpty());

        ast.getElementList().retain(new String[] { "lhs" }).retainWithAttribute("line-count").process(new ASTCustomProcessor() {

            @Override public void process(final ASTElement elem) {
                String lineLhs = elem.getAttribute("line-count");
                // Line numbers are sorted as numbers (shorter first, then as text), so of "9" and
                // "10" the first is "9". Empty values are removed so they cannot be chosen.
                SortedSet<String> lines = new TreeSet<String>(Comparator.comparing(String::length).thenComparing(Comparator.naturalOrder()));

                lines.addAll(elem.getDescendants().getAttribute("line-count"));

                lines.remove("");

                if (!lines.isEmpty() && !lines.contains(lineLhs)) {
                    elem.setAttribute("line-count", lines.first());

                    support.showStatus("Correcting Line Number " + lineLhs + " To", lines.first());
                }
            }
        });


        // An assignment whose lhs has no rhs, such as a bare declaration, gets an rhs holding an
        // identifier with text and ssa set to undefined, so it then has both sides.
        ast.getElementList().retain(new String[] {"lhs"}).getParent().process(new ASTCustomProcessor() {
            @Override public void process(ASTElement elem) {
                if (!elem.hasChild("rhs")) {
                    elem.createAndAppend("rhs").createAndAppend("identifier").setAttribute("ssa", "undefined").setAttribute("text","undefined");
                }
            }

        });

        ast.getElementList().
        retain(new String[] {"boolean"}).
        getParent(new String[] {"lhs"}).
        getFirstChild(new String[] {"boolean"}).
        renameElement("identifier");
        ast.removeAllAttributes(new String[] {"token-type"});
        // Compound assignments become plain ones: for x += 2, a plus element with text + is put
        // first in the rhs, adopts the old value 2 and gets a copy of x as first child, so the rhs
        // reads x + 2 and the element is renamed eq-assign.
        ast.getElementList().
        retain(new String[] {"plus-eq-assign","minus-equals","multiply-equals","divide-equals","modula-equals"}).
        process(new ASTCustomProcessor() {
            @Override public void process(ASTElement elem) {

                ASTElement operator = null;
                final String name = elem.getName();

                switch (name) {
                case "plus-eq-assign":
                    operator = elem.createElement("plus").setAttribute("text", "+");
                    break;

                case "minus-equals":
                    operator = elem.createElement("minus").setAttribute("text", "-");
                    break;

                case "multiply-equals":
                    operator = elem.createElement("multiply").setAttribute("text", "*");
                    break;

                case "divide-equals":
                    operator = elem.createElement("divide").setAttribute("text", "/");
                    break;

                case "modula-equals":
                    operator = elem.createElement("modulus").setAttribute("text", "%");
                    break;

                default:
                }

                if (operator != null) {
                    ASTElement lhs = elem.getFirstChild("lhs");

                    // Only an lhs with a child can be copied; an empty lhs leaves the compound
                    // assignment unchanged.
                    if (lhs.hasChild()) {
                        ASTElement lhsClone = lhs.getFirstChild().clone(true);
                        ASTElement rhs = elem.getFirstChild("rhs");

                        if ((rhs != null) && (lhs != null)) {
                            rhs.appendAsFirstChild(operator);

                            operator.adoptFollowingSibling(new String[] {});
                            operator.appendAsFirstChild(lhsClone);

                            elem.renameElement("eq-assign");
                        }
                    }
                }
            }

        });
        ast.getElementList().
        retain(new String[] {"body"}).
        process(new ASTCustomProcessor() {
            @Override public void process(ASTElement elem) {
                if (elem.hasPrevious("identifier")) {
                    ASTElement var = elem.getPrevious("identifier");

                    if (var.hasChild("left-bracket")) {
                        var.adoptFollowingSibling(new String[] {});
                    }
                }
            }
        });
        // The first identifier of an lhs or item that holds a bracket is flattened: its tree is
        // resolved to text with trc, the result becomes both its text and type, and the bracket
        // children are removed.
        ast.getElementList().
        retain(new String[] {"lhs","item"}).
        getFirstChild(new String[] {"identifier"}).
        getFirstChild(new String[] {"left-bracket"}).
        process(new ASTCustomProcessor() {
            @Override public void process(ASTElement elem) {
                ASTElement var = elem.getParent();
                String type = var.resolveBinaryTree(trc);

                var.setAttribute("text", type);
                var.setAttribute("type", type);
                var.getChildren("left-bracket").detachFromParent();
            }
        });

        // Completes the metrics item taken at the start with the final element list and saves it
        // to the target-json output.
        completeAndSaveMetrics(support,"target-json",metricsCollection,mi,ast.getElementList());

        saveAstAsClassPath(support,ast,"target-path");

        return new TaskStatus();
    }

    /**
     * Attaches generic arguments to the element before each lt. For List<String> x, the run from
     * lt is lt, String, gt, x; lt and gt counts match, so items are taken while depth goes 1, 1,
     * 0, stopping at gt, then balanced so lt holds String and moved under List. In a < b there is
     * no gt, so the comparison is left alone.
     */
    private void findGeneralizations(final ASTDocument ast, final ITaskSupport support) {
        ast.getElementList().
        retain(new String[] {"lt"}).
        process(new ASTCustomProcessor() {
            @Override public void process(final ASTElement elem) {
                ASTElement varCandidate = elem.getPrevious();

                if (varCandidate != null) {
                    ASTList candidates = elem.getNextContigousOrSelfElements(new String[] {"lt", "gt", "question", "identifier", "comma", "left-bracket"});

                    if (candidates.retain(new String[] {"lt"}).size() == candidates.retain(new String[] {"gt"}).size()) {
                        ContentContainer<Integer> ccBalance = new ContentContainer<Integer>(Integer.valueOf(0));
                        ASTList generalizations = new ASTList();

                        for (ASTElement item : candidates) {
                            if (item.testName("lt")) {
                                ccBalance.increment();
                            } else if (item.testName("gt")) {
                                ccBalance.decrement();
                            }

                            generalizations.add(item);

                            if (ccBalance.getCount().intValue() == 0) {
                                break;
                            }
                        }

                        generalizations.balanceInstruction("lt","gt");

                        ASTElement generalization = generalizations.getFirstElement();

                        generalization.getDescendantsOrSelf(new String[] {"lt"}).renameElement("generialization");
                        varCandidate.detachAndAppendAsChild(generalization);
                    }
                } else {
                    // An lt with no previous sibling has nothing to attach to, so it is reported
                    // at its location and left in place.
                    support.showError("Previous Variable Expected", elem.getElementLocator());
                }
            }
        });
    }

    @Override
    public boolean isRunOnce() {
        return false;
    }

    @Override
    public boolean isAlwaysExecute() {
        return false;
    }

    /**
     * Token names treated as modifiers, used both for the run before an enum and when grouping
     * modifier runs.
     */
    private static final Set<String> modifers = new HashSet<String>();

    static {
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

    /**
     * Filled once at class load with the name of every public method of String found by
     * reflection.
     */
    private static final Set<String> methods = new HashSet<String>();

    static {
        String obj = new String();

        for (Method method : obj.getClass().getMethods()) {
            methods.add(method.getName());
        }
    }
}
