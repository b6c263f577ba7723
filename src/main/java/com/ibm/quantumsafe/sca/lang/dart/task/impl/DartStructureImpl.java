/*
 * Builds a nested Dart syntax tree from the token stream, records metrics for it and writes the
 * serialized tree to the mirrored output. execute first links a chain of PACKAGE vertices, taken
 * from the dotted file name, to a MODULE vertex in a per-file graph, then parses the source into
 * an ASTDart. It then applies a fixed sequence of passes to the element list: comment and
 * whitespace removal, operator folding, bracket balancing, statement isolation, control-flow
 * nesting, assignment restructuring, class wrapping and cleanup. Each pass calls getElementList()
 * again and relies on names that earlier passes created, so the order of the passes matters. The
 * two static sets feed the modifier and builtin passes.
 */
package com.ibm.quantumsafe.sca.lang.dart.task.impl;

import com.ibm.quantumsafe.sca.lang.dart.ASTDart;
import com.ibm.quantumsafe.sca.lang.dart.DartConstants;
import com.turandot.common.ssa.SSAGraphModelImpl;
import com.turandot.framework.TaskStatus;
import com.turandot.framework.ast.ASTCustomProcessor;
import com.turandot.framework.ast.ASTElement;
import com.turandot.framework.ast.ASTList;
import com.turandot.framework.constants.OntClass;
import com.turandot.framework.constants.OntProperty;
import com.turandot.framework.metrics.ITaskSupport;
import com.turandot.framework.standalone.IStandaloneTask;
import com.turandot.framework.utilities.StringUtilities;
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
 * 
 * <h3>MODULE</h3> <b><i>DartStructure</i></b>
 *
 * <p>
 * This class takes a Dart AST produced by the DartTokenize module and produces properly nested hierarchy from the AST based on their Token types..
 */
public class DartStructureImpl 
  extends SSAGraphModelImpl 
  implements IStandaloneTask, DartConstants
{

	/**
	 * <p>
	 * main execute point for class
	 * 
	 * @param support - supporting meta data for XML processing
	 * @throws IOException 
	 * @throws Exception 
	 * 
	 */
  @Override
	public TaskStatus execute(ITaskSupport support) 
	  throws IOException, Exception 
	{
	  String fileName = support.getFileName();
		// The graph is keyed by "calls" plus the file name and is removed again before output is
		// written.
		Graph graph = support.getLocalGraph("calls" + fileName);

    Vertex vModule = graph.findOrCreateVertex(OntClass.MODULE, fileName);
    // Example: "a.b.c" gives PACKAGE "a.b", which contains the module, then PACKAGE "a", which
    // contains "a.b". A name without a dot is returned whole by substringBeforeLast, so "Main"
    // yields one PACKAGE "Main". An empty name skips the loop.
    String  packageName = StringUtils.substringBeforeLast(fileName,".").trim();
    Vertex vContainment = vModule;
    while (!packageName.isEmpty()) {
      Vertex vPackage = graph.findOrCreateVertex(OntClass.PACKAGE, packageName);
      vPackage.addEdge(OntProperty.CONTAINS, vContainment);
      // This test stops the loop after the outermost segment, because substringBeforeLast would
      // otherwise keep returning the same string.
      if (!packageName.contains(".")) break;
      packageName = StringUtils.substringBeforeLast(packageName,".").trim();
      vContainment = vPackage;
    }


	  // Block comment start and end tokens are balanced into one block-comment element, and
	  // everything inside it is renamed comment.
	  ASTDart ast = new ASTDart(support.getSource().getStream());
	  ast.getElementList()
	     .balanceInstruction("block-comment-start", "block-comment-end")
	     .renameElement("block-comment")
	  .getDescendants()
	     .renameElement("comment");
	  // Spaces and tabs are detached before the metrics item is created, so they are not in the
	  // list it sees.
	  ast.getElementList()
	       .retain("blank-character", 
	               "tab")
	       .detachFromParent();

	  MetricsCollection metricsCollection = support.getOrCreateSupplementalJsonSource("target-json", MetricsCollection.class);
		// The metrics item is taken here, while eol and lf tokens are still present;
		// completeAndSaveMetrics finishes it with the final list.
		MetricsItem mi = getMetricItem(support, ast.getElementList(), "dart",metricsCollection);

    // Line-end tokens are removed only after metrics were taken.
    ast.getElementList()
       .retain("eol", "lf")
       .detachFromParent(); 

    // async is moved onto the preceding element as its synchronized attribute
    ast.getElementList()
       .retain("async")
       .moveToPreviousElemAttribute("synchronized");

    // A question followed by another question is reported and dropped. Otherwise the element
    // before it is marked null-coalescing and the question is removed. A question with no
    // following element is left untouched.
    ast.getElementList()
    .retain("question")  
    .process(new ASTCustomProcessor() {
      @Override
      public void process(ASTElement elem) {
        if (elem.hasNextElement() == true) {
          if (elem.getNext().testName("question")) {
            support.showError("Unprocessed Substitute Value",elem.getElementLocator());
            elem.detachFromParent();
          }
          else if (elem.hasPrevious()) {
            ASTElement previous = elem.getPrevious();
            previous.setAttribute("sub-type", "null-coalescing");
            elem.detachFromParent();
          }
          else
            support.showError("Unpexpected Operator",elem.getElementLocator());
        }

      }
    });

    // The element after a tilde is marked as an overload and the tilde is removed; a tilde at the
    // end of its parent stays.
    ast.getElementList()
    .retain("tilde")  
    .process(new ASTCustomProcessor() {
      @Override
      public void process(ASTElement elem) {
        if (elem.hasNextElement() == true) {
          if (elem.hasNextElement()) {
            ASTElement next = elem.getNext();
            next.setAttribute("sub-type", "overload");
            elem.detachFromParent();
          }

          else
            support.showError("Unpexpected Operator",elem.getElementLocator());
        }

      }
    });  
    
    
	  ast.getElementList()
	     .balanceInstruction("left-parens", "right-parens")
	     .renameElement("parens");

    // Collapses named arguments inside parens. For f(x: 1), the identifier x and the colon are
    // detached and the element 1 gets assgn "x:1". This only happens when the token before the
    // colon is an identifier.
    ast.getElementList()
       .retain("parens")
       .getChildren("colon")
       .process(new ASTCustomProcessor() {
         @Override
         public void process(ASTElement elem) {
           if (elem.hasPrevious() && elem.hasNextElement()) {
             ASTElement prev = elem.getPrevious();
             ASTElement next = elem.getNext();
             if (prev.testName("identifier")) {
               prev.detachFromParent();
               elem.detachFromParent();
               next.setAttribute("assgn", prev.getAttribute("text") + ":" + next.getAttribute("text"));
           }
          }
         }
       });
	  

	  ast.getElementList()
	     .balanceInstruction("left-bracket", "right-bracket")
	     .renameElement("bracket");
	  

	  ast.getElementList()
	     .balanceInstruction("body", "end-body");
	  

	  // Joins consecutive modifier tokens under one modifier wrapper. For "public static", public
	  // is wrapped, and the modifier before static then adopts static as its next sibling.
	  ast.getElementList()
          .retain(modifers)
          .process(new ASTCustomProcessor() {
            
                @Override
                public void process(ASTElement elem) {
                    ASTElement prev = elem.getPrevious();
                    if (prev != null && prev.testName("modifier")) prev.adoptFollowingSibling();
                    else elem.wrap("modifier");
                }
            });
	  

	  // Creates the statement elements that the next pass and the removal pass at the end rely on.
	  ast.getElementList()
	     .isolateStatements("semicolon");

	  // A statement made of exactly two identifiers, such as "int x", becomes an eq-assign holding
	  // an lhs. Inside statements, a three-element run from lt to gt keeps only its middle item,
	  // with text wrapped as "<int>"; the int pass near the end looks for that exact text.
	  ast.getElementList()
	     .retain("statement")
	     .process( 
	         new ASTCustomProcessor() {
	           
             @Override
             public void process(ASTElement elem) {
               int size = elem.getChildren("identifier").size();
               if (size ==2 && size == elem.getChildren().size())
                 elem.wrapAllChildren("lhs")
                 .wrap("eq-assign");
               elem.getDescendants("lt")
                   .process(new ASTCustomProcessor() {
                    
                     @Override
                     public void process(ASTElement elem) {
                       if (elem.hasNextElement("gt")) {
                         ASTList list = elem.getNextElementsToStopper("gt");
                        if (list.size() == 3) {
                          list.get(0).detachFromParent();;
                          list.get(2).detachFromParent();;
                          ASTElement item = list.get(1);
                          item.setAttribute("text", "<"+item.getAttribute("text")+">");
                        }
                       }
                       
                     }
                   });
               
             }
            }
	         );


    // The element before => becomes a method holding the following siblings, and the arrow itself
    // is renamed body and takes what follows it.
    ast.getElementList()
       .retain("arrow-function")
       .process( 
           new ASTCustomProcessor() {
             
           @Override
           public void process(ASTElement elem) {
            if (elem.hasPrevious()) {
               ASTElement prev = elem.getPrevious();
               prev.adoptFollowingSiblings();
               prev.renameElement("method");
               elem.adoptFollowingSiblings();
               elem.renameElement("body");
              }              
           }
         }
       );

	   // end-if and end-for must be single tokens before the if and for balancing passes below.
	   ast.getElementList()
	      .combineToSingleToken("end-for", "end", "for")
	      .combineToSingleToken("end-if", "end", "if")
	      .combineToSingleToken("else-if", "else", "if");
	   

	   // Parens are adopted before bodies, so a control keyword ends up holding its parens and
	   // then its body.
	   ast.getElementList()
	      .retain("for", "while", "if", "else-if")
	      .adoptFollowingSibling("parens");
	   
	   ast.getElementList()
       .retain("for", "while", "if", "else-if")
       .adoptFollowingSibling("body");
	   
	   
	   ast.getElementList()
	      .balanceInstruction("begin", "end");
	   

	   ast.getElementList()
	      .balanceInstruction("if", "end-if");
	   

	   ast.getElementList()
	      .balanceInstruction("for", "end-for");
	   

	   ast.getElementList()
	      .balanceByStopper("then", "else-if","else");
	   

	   ast.getElementList()
	      .isolateByDelimiter("comma", "group");
	   


	   ast.getElementList()
	      .groupOperators("colon");  
      
	
	   // Attaching parens to identifiers here lets the identifier pass below tell calls and
	   // methods apart.
	   ast.getElementList()
       .retain("identifier")
       .adoptFollowingSibling("parens");
	   
	   ast.getElementList()
       .retain("new")
       .adoptFollowingSibling("identifier");
	   
	   ast.getElementList()
       .retain("identifier")
       .adoptFollowingSibling("minus-minus");
	   
	   ast.getElementList()
       .retain("identifier")
       .adoptFollowingSibling("plus-plus");
	   
	   ast.getElementList()
       .retain("pct")
       .adoptFollowingSibling("identifier");

	   ast.getElementList()
       .retain("bracket")
       .adoptByPreviousSibling("identifier");
	   
	   // Called with no name, so each keyword adopts whatever element comes next.
	   ast.getElementList()
       .retain("import", 
               "catch", 
               "throw",
               "on",
               "not")
       .adoptFollowingSibling();
	   
	   
	   
	   // await is folded into its next element as option "await"; if no element follows, an error
	   // is reported and await stays.
	   ast.getElementList()
       .retain("await")
       .process(new ASTCustomProcessor() {
         public void process(ASTElement elem) {
           ASTElement next = elem.getNext();
           if (next != null) {
             next.addAttribute("option", elem.getName());
             elem.detachFromParent();
           }
           else
             support.showError("Next ELement Expected",elem.getElementLocator());
         }});
	   
	   // The class name and the extends target are attached first, so the class can then adopt the
	   // whole extends element and its body.
	   ast.getElementList()
       .retain("class",
               "extends")
       .adoptFollowingSibling();
	   
	   ast.getElementList()
       .retain("class")
       .adoptFollowingSibling("extends");
	   
	   ast.getElementList()
       .retain("class")
       .adoptFollowingSibling("body");
	   

	   ast.getElementList()
       .retain("catch", 
               "finally",
               "async")
       .adoptFollowingSibling("body");
	   

	   ast.getElementList()
       .retain("try")
       .adoptFollowingSiblings("body", 
                              "on", 
                              "catch",
                              "finally");
	   
	   
	   ast.getElementList()
        .groupOperator("colon", 
                       "dot");
	   
	   // var takes all of its following siblings within the same parent.
	   ast.getElementList()
       .retain("var")
       .adoptFollowingSiblings();
	   
	   // For "var x = 5", the first eq becomes an eq-assign holding lhs(x) and rhs(5), so the
	   // later pass for childless eq-assign skips it.
	   ast.getElementList()
       .retain("var")
       .getFirstChild("eq")
       .renameElement("eq-assign")  
       .process(new ASTCustomProcessor() {
         @Override
         public void process(ASTElement elem) {
           if (elem.hasPrevious() && elem.hasNextElement()) {
             elem.getPrevious().wrap("lhs");
             elem.getNext().wrap("rhs");
             elem.adoptPreviousSibling();
             elem.adoptFollowingSibling();
           }
         }
       });

	   // Outside the earlier statement pass, lt X gt becomes a generic element holding X, and gt
	   // is dropped. If the element after next is not gt, nothing changes.
	   ast.getElementList()
	      .retain("lt")
	      .process(new ASTCustomProcessor() {
          @Override
          public void process(ASTElement elem) {
            ASTElement next = elem.getNext();
            if (next != null) {
              ASTElement next2 = next.getNext();
              if (next2 != null && next2.testName("gt")) {
                  elem.adoptFollowingSibling();
                  elem.renameElement("generic");
                  next2.detachFromParent();
              }
             }
            }
	      });
	   
	   
	   ast.getElementList()
       .retain("identifier")
       .adoptFollowingSibling("generic");
	   
	   ast.getElementList()
       .retain("identifier")
       .adoptFollowingSibling("body");

	   // An identifier holding parens becomes a method when it also holds a body; otherwise it
	   // becomes an executable-identifier, the name that the builtin pass matches.
	   ast.getElementList()
       .retain("identifier")
       .process(new ASTCustomProcessor() {
         @Override
         public void process(ASTElement elem) {
           if (elem.hasChild("parens")) {
             if (elem.hasChild("body"))
               elem.renameElement("method");
              else 
                elem.renameElement("executable-identifier");
           }
         }
       });
	   
	   // The condition rename must come before the eq pass, which checks for a condition ancestor.
	   ast.getElementList()
       .retain("if", "else-if", "while")
       .getFirstChild("parens")
       .renameElement("condition");
	   
	   // The same eq token becomes a comparison inside a condition and an assignment anywhere
	   // else.
	   ast.getElementList()
       .retain("eq")
       .process(new ASTCustomProcessor() {
         @Override
         public void process(ASTElement elem) {
           if (elem.hasAncestor("condition"))
             elem.renameElement("eq-compare");
           else
             elem.renameElement("eq-assign");
         }
       });

	   // Handles the eq-assign elements that got no children at the var step. An lhs inserted as
	   // the parent's first child takes the siblings up to the eq, an rhs after it takes the rest,
	   // and both then move under the eq-assign. Example: x = y gives eq-assign(lhs(x), rhs(y)).
	   ast.getElementList()
       .retain("eq-assign") 
       .process(new ASTCustomProcessor() {
         
         @Override
         public void process(ASTElement elem) {
           if (elem.hasChild() == false) {
             ASTElement lhs = elem.getParent().createAndAppendAsFirstChild("lhs");
             lhs.adoptFollowingSiblingsToElement(elem);
             ASTElement rhs = elem.createElement("rhs");
             rhs.insertAfter(elem);
             rhs.adoptFollowingSiblings();
             elem.detachAndAppendAsChild(lhs);
             elem.detachAndAppendAsChild(rhs);
           }
         }
       });          

     // Group simple operands together into parens
     ast.getElementList()
       .retain("plus", "minus", "div", "mult")
       .groupOperators();   
	   
     // Statement wrappers are dissolved and their children stay in place.
     ast.getElementList()
     .retain("statement")
     .removeElementPreserveChildren();
     
     

	   // An if adopts an else that follows it directly, and its body is renamed then unless a then
	   // already exists.
	   ast.getElementList()
       .retain("if")
       .process( 
           new ASTCustomProcessor() {
             
             @Override
             public void process(ASTElement elem) {
              if (elem.hasNextElement() == true) {
                if (elem.getNext().testName("else"))
                 elem.adoptFollowingSibling();              
              }
                 if (elem.hasChild("body") && !elem.hasChild("then")) 
                   elem.getFirstChild("body").renameElement("then");
             }
            }
           );                   
	   


	     // Group simple operands together into parens
	     ast.getElementList()
	       .retain("eq-compare", "ne", "lt", "le", "gt", "ge")
	       .groupOperators();    
	     

       // Only an enum that has no children yet adopts its next sibling.
       ast.getElementList()
         .retain("enum")
         .process( 
             new ASTCustomProcessor() {
               
               // todo look ahead at siblings to make body
               
               @Override
               public void process(ASTElement elem) {
                if (elem.hasChild() == false) 
                 elem.adoptFollowingSibling();              
               }
              }
             );   


     // With no class, interface or enum, a synthetic class is placed after the last import, or
     // first in the document. It adopts the rest of the top-level content, which is wrapped in
     // body, and gets an identifier wrapper whose text is the file name.
     ASTList classDefinitions = ast.getElementList()
       .retain("class", "interface", "enum");

     if (classDefinitions.isEmpty())  {
       ASTElement root = ast.getDocumentElement();
       ASTElement clazz;
       if (root.hasChild("import")) {
         clazz = root.createElement("class");
         clazz.insertAfter(root.getLastChild("import"));
       }
       else
         clazz = root.createAndAppendAsFirstChild("class");
       clazz.adoptFollowingSiblings();
       clazz.wrapAllChildren("body");
       clazz.wrapAllChildren("identifier")
            .setAttribute("text", fileName);
    }

     // Calls to names in buildInFunctions are prefixed: print becomes builtin.print, and
     // original-text keeps print.
     ast.getElementList()
     .retain("executable-identifier")
     .process(new ASTCustomProcessor() {
       @Override
       public void process(ASTElement elem) {
         String name = elem.getAttribute("text");
         if (buildInFunctions.contains(name)) {
           elem.setAttribute("original-text", name);
           elem.setAttribute("text","builtin."+name);
         }
       }
     });
     
     
     
     // Cleanup
     
     ast.getElementList()
     .retain("eq-assign") 
     .getParent("var")
     .removeElementPreserveChildren();

     // Elements whose text is "<int>" get type int. When one sits in an rhs, its grandparent's
     // first lhs child is searched for a last identifier, which is typed int as well.
     ast.getElementList()
     .retainWithAttributes("text", "<int>")
     .process(new ASTCustomProcessor() {
       @Override
       public void process(ASTElement elem) {
         elem.setAttribute("type", "int");
         if (elem.hasParent("rhs")) {
           ASTElement def = elem.asList().getParent().getParent().getFirstChild("lhs").getLastChild("identifier").getFirstElement();
           if (def != null) def.setAttribute("type", "int");
         }
       }
       
     });
     
     // Example: the import 'a/b.dart' has its slashes turned into dots, and because it is
     // single-quoted its quotes are then stripped, giving a.b.dart.
     ast.getElementList()
       .retain("import")
       .getFirstChild()
       .process(new ASTCustomProcessor() {
         @Override
         public void process(ASTElement elem) {
              elem.setAttribute("text", elem.getAttribute("text").replace("/", "."));
              if (elem.testName("single-quoted-string"))  elem.setAttribute("text",StringUtilities.removeSingleQuotes(elem.getAttribute("text")));
         }
       });
     
		completeAndSaveMetrics(support, "target-json", metricsCollection, mi, ast.getElementList());

		// The graph is removed before the tree is written out.
		support.removeGraph(graph);
		
		PrintWriter out = support.getMirroredPrintWriter();	
		
		// The tree is serialized with the flag set to true.
		out.print(ast.serialize(true));
		
		support.flushAndClose(out);
		
		return new TaskStatus ();
	  }

	/**
	 * Neither run-once nor always-execute applies to this task.
	 */
	@Override
	public boolean isRunOnce() {
	  return false;
	}

	@Override
	public boolean isAlwaysExecute() {
	  return false;
	}
 
	/**
	 * Names that the executable-identifier pass rewrites with the builtin prefix.
	 */
	private static final Set<String> buildInFunctions = new HashSet<String>();
	/**
	 * Token names that the modifier pass groups under one modifier wrapper.
	 */
	private static final Set<String> modifers = new HashSet<String>();
	
	static {
    buildInFunctions.add("print");
	}
	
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
    modifers.add("volatile");	}

}
